/*
 * Groups a user's list of ReportScore entries under a user id and a search string. The OneToMany
 * mapping on data makes the ORM relate this row to many ReportScore rows rather than store the
 * list as a column.
 */
package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.enums.Relation;

import java.util.ArrayList;

public class ReportScoreDb extends BaseBean {
    private String uId;
    private String forSearch;
    @Mapping(Relation.OneToMany)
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
