/*
 * Holds one snapshot of live readings. Every reading is a boxed Integer or Float, so a reading the
 * message omits stays null. The code field is a primitive int with no setter, so it reads 0 unless
 * set elsewhere.
 */
package com.garrator.yoli.bean;

/**
 * Live vitals taken from the device's MQTT real-time message (see DeviceInfoBean). code stays 0
 * unless set.
 */
public class RealTimeData {
    private int code;
    private Integer online;
    /**
     * Null means the reading was not reported, which is different from a reading of 0.0.
     * Auto-unboxing a null value throws NullPointerException, so callers must check for null
     * first.
     */
    private Float breath_rate;
    private Float heartbeat_rate;
    private Float distance;
    private Integer status;
    private Integer action;
    private Integer exist_person;

    public int getCode() {
        return code;
    }

    public Integer getOnline() {
        return online;
    }

    public void setOnline(Integer online) {
        this.online = online;
    }

    public Float getBreath_rate() {
        return breath_rate;
    }

    public void setBreath_rate(Float breath_rate) {
        this.breath_rate = breath_rate;
    }

    public Float getHeartbeat_rate() {
        return heartbeat_rate;
    }

    public void setHeartbeat_rate(Float heartbeat_rate) {
        this.heartbeat_rate = heartbeat_rate;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Integer getExist_person() {
        return exist_person;
    }

    public void setExist_person(Integer exist_person) {
        this.exist_person = exist_person;
    }
}
