/*
 * A sleep record with a name and a note, plus one AnalysisBean. The OneToOne mapping makes the ORM
 * handle the AnalysisBean as a related object rather than as a plain column.
 */
package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.enums.Relation;

/**
 * Function：包含数据库的分析类
 */

public class SleepBean extends BaseBean {
    public String name ;//睡眠记录名称
    public String note; //备注
    @Mapping(Relation.OneToOne)
    public AnalysisBean analysis;  //分析数据

    public AnalysisBean getAnalysis() {
        return analysis;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public void setAnalysis(AnalysisBean analysis) {
        this.analysis = analysis;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
