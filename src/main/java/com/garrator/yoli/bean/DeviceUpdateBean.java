/*
 * Holds an int code and a message string as public fields.
 */
package com.garrator.yoli.bean;

public class DeviceUpdateBean {

    public int code;
    public String msg;
}
