/*
 * Response shape wrapping a ReportBean in a package-private data field with plain accessors.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.ReportBean;

public class SleepReportParser extends BaseParser {

    ReportBean data;

    public ReportBean getData() {
        return data;
    }

    public void setData(ReportBean data) {
        this.data = data;
    }
}
