/*
 * Gson-mapped, serializable holder for a device's reported playback state: duration, music id,
 * status, type and volume, each read and written through plain getters and setters. Unlike the
 * outgoing command objects, it has no device id or QR code.
 */
package com.garrator.yoli.bean.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MQTTDeviceInfoBean implements Serializable {
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("musicId")
    private Integer musicId;
    @SerializedName("status")
    private Integer status;
    /**
     * There is no default here, so the field holds whatever type the parsed JSON carried, or null
     * when that key is absent.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("volume")
    private Integer volume;

    public Integer getDuration() {
        return duration;
    }

    public Integer getMusicId() {
        return musicId;
    }

    public Integer getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setMusicId(Integer musicId) {
        this.musicId = musicId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }
}
