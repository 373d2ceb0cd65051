package com.garrator.yoli.bean;

import com.f.a.z.c_2;

import java.io.Serializable;

/**
 * Serializable, so an instance goes through Java serialization together with its nested PiDTO and
 * SaoDTO. Those nested types must stay Serializable for that to work.
 */
public class DeviceInfoBean implements Serializable {

  /**
   * Boxed types let an absent value stay null instead of 0. Unboxing a null getter result into a
   * primitive throws NullPointerException.
   */
  @c_2("action")
  private Integer action;
  @c_2("breath_rate")
  private Float breathRate;
  @c_2("deviceId")
  private Integer deviceId;
  @c_2("distance")
  private Float distance;
  @c_2("exist_person")
  private Integer existPerson;
  @c_2("heartbeat_rate")
  private Float heartbeatRate;
  @c_2("online")
  private Integer online;
  /**
   * pi and sao are nested objects and are null until set.
   */
  @c_2("pi")
  private PiDTO pi;
  @c_2("sao")
  private SaoDTO sao;
  @c_2("status")
  private Integer status;
  @c_2("u_progress")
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

  /**
   * The accessors use the lowercase-u form getuProgress and setuProgress.
   */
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
   * The nested types are static, so they can be created without an enclosing DeviceInfoBean.
   */
  public static class PiDTO implements Serializable {

    @c_2("piB")
    private Float piB;
    @c_2("piBTime")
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

  public static class SaoDTO implements Serializable {

    @c_2("cache")
    private Integer cache;
    @c_2("sao")
    private Integer sao;
    @c_2("saoHr")
    private Integer saoHr;
    @c_2("saoTime")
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
