package com.garrator.yoli.bean;

import com.litesuits.orm.db.c.h_2;
import com.litesuits.orm.db.e.b_2;

import java.util.ArrayList;

/**
 * Same shape as ReportWordDataBean but with the analysis bean types and no report id.
 */
public class ReportWordDataBeanOfAnalysis extends BaseBean {
    /**
     * Fields are package-private; code outside the package goes through the accessors.
     */
    @h_2(b_2.OneToOne)
    MapnotesBeanOfAnalysis mapnotes;
    @h_2(b_2.OneToMany)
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
