/*
 * Carries one history entry as eight strings with plain accessors. HistoryMarkAdapter reads day,
 * week, start, end, hRate and rRate to build its two row texts, and does not read historyId or
 * month.
 */
package com.garrator.yoli.bean;

public class HistoryMarkBean extends BaseBean {
    /**
     * The fields are package-private strings, so the adapter prints the rates and times exactly as
     * stored, with no parsing, unit handling or range check.
     */
    String historyId;
    String month;
    String day;
    String week;
    String start;
    String end;
    String hRate;
    String rRate;

    public String getHistoryId() {
        return historyId;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getWeek() {
        return week;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String gethRate() {
        return hRate;
    }

    public String getrRate() {
        return rRate;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void sethRate(String hRate) {
        this.hRate = hRate;
    }

    public void setrRate(String rRate) {
        this.rRate = rRate;
    }
}
