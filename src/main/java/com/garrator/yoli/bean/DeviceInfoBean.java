/*
 * Holds one device status snapshot that Gson maps from JSON, with two nested objects, pi and sao,
 * each parsed into its own static class. Every field has a boxed type, so a key missing from the
 * JSON leaves its field null. Callers that unbox a value into int, float or long must check for
 * null first. The outer class and both nested classes implement Serializable, which Java
 * serialization needs for the whole object graph. The class does not extend BaseBean, so it has no
 * LiteOrm ID.
 */
package com.garrator.yoli.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfoBean implements Serializable {

  @SerializedName("action")
  private Integer action;
  /**
   * The snake_case JSON keys breath_rate, exist_person, heartbeat_rate and u_progress map to
   * camelCase fields. Renaming a Java field is harmless, but changing a SerializedName value stops
   * that key from being read.
   */
  @SerializedName("breath_rate")
  private Float breathRate;
  @SerializedName("deviceId")
  private Integer deviceId;
  @SerializedName("distance")
  private Float distance;
  @SerializedName("exist_person")
  private Integer existPerson;
  @SerializedName("heartbeat_rate")
  private Float heartbeatRate;
  @SerializedName("online")
  private Integer online;
  @SerializedName("pi")
  private PiDTO pi;
  @SerializedName("sao")
  private SaoDTO sao;
  @SerializedName("status")
  private Integer status;
  @SerializedName("u_progress")
  private Float uProgress;

  public Integer getAction() {
    return action;
  }

  public Float getBreathRate() {
    return breathRate;
  }

  public Integer getDeviceId() {
    return deviceId;
  }

  public Float getDistance() {
    return distance;
  }

  public Integer getExistPerson() {
    return existPerson;
  }

  public Float getHeartbeatRate() {
    return heartbeatRate;
  }

  public Integer getOnline() {
    return online;
  }

  public PiDTO getPi() {
    return pi;
  }

  public SaoDTO getSao() {
    return sao;
  }

  public Integer getStatus() {
    return status;
  }

  public Float getuProgress() {
    return uProgress;
  }

  public void setAction(Integer action) {
    this.action = action;
  }

  public void setBreathRate(Float breathRate) {
    this.breathRate = breathRate;
  }

  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }

  public void setDistance(Float distance) {
    this.distance = distance;
  }

  public void setExistPerson(Integer existPerson) {
    this.existPerson = existPerson;
  }

  public void setHeartbeatRate(Float heartbeatRate) {
    this.heartbeatRate = heartbeatRate;
  }

  public void setOnline(Integer online) {
    this.online = online;
  }

  public void setPi(PiDTO pi) {
    this.pi = pi;
  }

  public void setSao(SaoDTO sao) {
    this.sao = sao;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public void setuProgress(Float uProgress) {
    this.uProgress = uProgress;
  }

  /**
   * Nested object under the JSON key "pi": a Float reading and a Long time for it.
   */
  public static class PiDTO implements Serializable {

    @SerializedName("piB")
    private Float piB;
    @SerializedName("piBTime")
    private Long piBTime;

    public Float getPiB() {
      return piB;
    }

    public Long getPiBTime() {
      return piBTime;
    }

    public void setPiB(Float piB) {
      this.piB = piB;
    }

    public void setPiBTime(Long piBTime) {
      this.piBTime = piBTime;
    }
  }

  /**
   * Nested object under the JSON key "sao". It has its own "sao" key, so that value is reached as
   * getSao().getSao().
   */
  public static class SaoDTO implements Serializable {

    @SerializedName("cache")
    private Integer cache;
    @SerializedName("sao")
    private Integer sao;
    @SerializedName("saoHr")
    private Integer saoHr;
    @SerializedName("saoTime")
    private Long saoTime;

    public Integer getCache() {
      return cache;
    }

    public Integer getSao() {
      return sao;
    }

    public Integer getSaoHr() {
      return saoHr;
    }

    public Long getSaoTime() {
      return saoTime;
    }

    public void setCache(Integer cache) {
      this.cache = cache;
    }

    public void setSao(Integer sao) {
      this.sao = sao;
    }

    public void setSaoHr(Integer saoHr) {
      this.saoHr = saoHr;
    }

    public void setSaoTime(Long saoTime) {
      this.saoTime = saoTime;
    }
  }
}
