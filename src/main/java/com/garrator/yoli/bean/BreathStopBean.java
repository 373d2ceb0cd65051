package com.garrator.yoli.bean;

/**
 * One analysis entry of a report's map notes (name and note, as in SleepBean).
 */
public class BreathStopBean extends BaseBean {
    public String name;
    public String note;
}
