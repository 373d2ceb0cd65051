package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.enums.Relation;

/**
 * One analysis entry of the range-analysis map notes, shaped like SleepBean.
 */
public class SleepBeanOfAnalysis extends BaseBean {
    public String name;
    public String note;
    @Mapping(Relation.OneToOne)
    public AnalysisBean analysis;

    public String getNote() {
        return note;
    }
}
