/*
 * Public-field holder for a threshold warning with a string time window.
 */
package com.garrator.yoli.bean;

public class BedOutWarningBean extends BaseBean {
    public String  type;
    public int threshold;
    public int state;
    public String  startTime;
    public String  endTime;
    public String  id;
}
