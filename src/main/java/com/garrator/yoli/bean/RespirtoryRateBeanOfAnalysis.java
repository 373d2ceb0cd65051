package com.garrator.yoli.bean;

/**
 * One analysis entry of the range-analysis map notes (name and note, as in SleepBean).
 */
public class RespirtoryRateBeanOfAnalysis extends BaseBean {
    public String name;
    public String note;

    public String getNote() {
        return note;
    }
}
