/*
 * Response shape holding a ReportWordDataBeanOfAnalysis as data; the field is public and also has
 * a getter and setter.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.ReportWordDataBeanOfAnalysis;

public class StatisticsNoteParser extends BaseParser {

    public ReportWordDataBeanOfAnalysis data;

    public ReportWordDataBeanOfAnalysis getData() {
        return data;
    }

    public void setData(ReportWordDataBeanOfAnalysis data) {
        this.data = data;
    }
}
