package com.garrator.yoli.bean;

/**
 * The associate code another user enters to link to this user.
 */
public class CommandBean {
    private String associateCode;

    public String getAssociateCode() {
        return associateCode;
    }

}
