/*
 * Holds the analysis-side word data: one MapnotesBeanOfAnalysis related one-to-one and a list of
 * KnowledgesBeanOfAnalysis related one-to-many. The ORM handles both through the relation
 * mappings, and unlike ReportWordDataBean no report id is kept.
 */
package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.enums.Relation;

import java.util.ArrayList;

public class ReportWordDataBeanOfAnalysis extends BaseBean {
    @Mapping(Relation.OneToOne)
    MapnotesBeanOfAnalysis mapnotes;
    @Mapping(Relation.OneToMany)
    ArrayList<KnowledgesBeanOfAnalysis> knowledges;

    public MapnotesBeanOfAnalysis getMapnotes() {
        return mapnotes;
    }

    public ArrayList<KnowledgesBeanOfAnalysis> getKnowledges() {
        return knowledges;
    }

    public void setMapnotes(MapnotesBeanOfAnalysis mapnotes) {
        this.mapnotes = mapnotes;
    }

    public void setKnowledges(ArrayList<KnowledgesBeanOfAnalysis> knowledges) {
        this.knowledges = knowledges;
    }
}
