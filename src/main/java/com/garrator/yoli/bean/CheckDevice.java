/*
 * Holds the result of a device check, an int bind status and a device id string, with plain
 * getters and setters.
 */
package com.garrator.yoli.bean;

public class CheckDevice extends BaseBean {
    private int bindStatus;
    private String deviceId;

    public int getBindStatus() {
        return bindStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
