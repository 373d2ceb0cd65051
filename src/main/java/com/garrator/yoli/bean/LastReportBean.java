/*
 * Holds a report's day string and an int rId that Gson reads from the JSON key "id", separate from
 * the inherited ID.
 */
package com.garrator.yoli.bean;

import com.google.gson.annotations.SerializedName;

public class LastReportBean extends BaseBean{
    private String day;
    @SerializedName("id")
    private int rId;

    public String getDay() {
        return day;
    }

    public int getrId() {
        return rId;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }
}
