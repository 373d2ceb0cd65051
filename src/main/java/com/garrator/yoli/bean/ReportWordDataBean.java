/*
 * Holds a report's word-library data. It keeps the report id, one MapnotesBean related one-to-one,
 * and a list of KnowledgesBean related one-to-many. The litesuits mappings make the ORM handle the
 * two related objects through relations rather than as plain columns.
 */
package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.enums.Relation;

import java.util.ArrayList;

/**
 * Function：报告中 词库的数据
 */

public class ReportWordDataBean extends BaseBean {
    public String reportID;
    @Mapping(Relation.OneToOne)
    public MapnotesBean mapnotes;
    @Mapping(Relation.OneToMany)
    public ArrayList<KnowledgesBean> knowledges;

    public String getReportID() {
        return reportID;
    }

    public MapnotesBean getMapnotes() {
        return mapnotes;
    }

    public ArrayList<KnowledgesBean> getKnowledges() {
        return knowledges;
    }

    public void setReportID(String reportID) {
        this.reportID = reportID;
    }

    public void setMapnotes(MapnotesBean mapnotes) {
        this.mapnotes = mapnotes;
    }

    public void setKnowledges(ArrayList<KnowledgesBean> knowledges) {
        this.knowledges = knowledges;
    }
}
