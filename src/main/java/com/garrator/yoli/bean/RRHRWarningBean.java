package com.garrator.yoli.bean;

/**
 * Breathing-rate or heart-rate warning setting (RRHRWarningParser): state 1 is on; the range is in
 * tenths per minute.
 */
public class RRHRWarningBean extends BaseBean {
    public String type;
    public int state;
    public String rangeStart;
    public String rangeEnd;
}
