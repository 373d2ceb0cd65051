package com.garrator.yoli.bean;

/**
 * An emergency contact; uId is the server id sent back as notifyId.
 */
public class WarningBean extends BaseBean {
    private String username;
    private String mobile;
    private String uId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

}
