/*
 * Carries one day's sleep score, with an integer id read from the JSON key "id". ReportScoreDb
 * holds a list of these as its one-to-many data.
 */
package com.garrator.yoli.bean;

import com.google.gson.annotations.SerializedName;

public class ReportScore extends BaseBean {
    private String day;
    private int slepScore;

    public String getDay() {
        return day;
    }

    public int getSlepScore() {
        return slepScore;
    }

    @SerializedName(value = "id")
    private int rId;

    public int getrId() {
        return rId;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setSlepScore(int slepScore) {
        this.slepScore = slepScore;
    }
}
