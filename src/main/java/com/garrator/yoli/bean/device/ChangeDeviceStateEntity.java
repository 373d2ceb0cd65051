/*
 * Gson-mapped, serializable command payload that names a device by id and QR code and carries the
 * wanted play status, music id, duration and volume. A new instance already holds the command type
 * "cmd_music_status_change", so callers only fill the target and state values through the setters.
 */
package com.garrator.yoli.bean.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangeDeviceStateEntity implements Serializable {
    @SerializedName("deviceId")
    private String deviceId;
    /**
     * The numeric fields are boxed Integers, so any that are left unset stay null rather than 0.
     */
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("musicId")
    private Integer musicId;
    @SerializedName("qrCode")
    private String qrCode;
    @SerializedName("status")
    private Integer status;
    @SerializedName("volume")
    private Integer volume;
    /**
     * Set when the object is created, so a serialized instance carries this command tag without a
     * setType call. setType replaces it for the whole object.
     */
    @SerializedName("type")
    private String type = "cmd_music_status_change";

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getMusicId() {
        return musicId;
    }

    public String getQrCode() {
        return qrCode;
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

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setMusicId(Integer musicId) {
        this.musicId = musicId;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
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
