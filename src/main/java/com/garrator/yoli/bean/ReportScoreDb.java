package com.garrator.yoli.bean;

import com.litesuits.orm.db.c.h_2;
import com.litesuits.orm.db.e.b_2;

import java.util.ArrayList;

/**
 * Groups ReportScore rows under a user id string and a forSearch string.
 */
public class ReportScoreDb extends BaseBean {
    private String uId;
    private String forSearch;
    /**
     * data stays null until setData is called; nothing here creates the list.
     */
    @h_2(b_2.OneToMany)
    ArrayList<ReportScore> data;

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getForSearch() {
        return forSearch;
    }

    public void setForSearch(String forSearch) {
        this.forSearch = forSearch;
    }

    public ArrayList<ReportScore> getData() {
        return data;
    }

    public void setData(ArrayList<ReportScore> data) {
        this.data = data;
    }


}
