/*
 * Response shape with a public ReportWordDataBean data field and three string key constants, "1"
 * to "3".
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.ReportWordDataBean;

public class ReportWordParser extends BaseParser {
    public ReportWordDataBean data;

    public static final String KEY_SLEEP = "1";
    public static final String KEY_PARAMETER = "2";
    public static final String KEY_APNE = "3";
}
