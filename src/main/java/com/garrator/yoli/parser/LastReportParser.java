/*
 * Response shape holding a LastReportBean in a package-private data field with a getter and
 * setter.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.LastReportBean;

public class LastReportParser extends BaseParser {

    LastReportBean data;

    public LastReportBean getData() {
        return data;
    }

    public void setData(LastReportBean data) {
        this.data = data;
    }
}
