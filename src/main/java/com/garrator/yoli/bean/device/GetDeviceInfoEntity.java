/*
 * Gson-mapped, serializable request that identifies a device by id and QR code. Its type starts as
 * "cmd_music_status_get", so a new instance is already tagged as a status query.
 */
package com.garrator.yoli.bean.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetDeviceInfoEntity implements Serializable {
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("qrCode")
    private String qrCode;
    /**
     * Set when the object is created; setType can overwrite it.
     */
    @SerializedName("type")
    private String type = "cmd_music_status_get";

    public String getDeviceId() {
        return deviceId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getType() {
        return type;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setType(String type) {
        this.type = type;
    }
}
