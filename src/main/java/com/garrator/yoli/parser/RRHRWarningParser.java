package com.garrator.yoli.parser;

import com.garrator.yoli.bean.RRHRWarningBean;

import java.util.List;

/**
 * GET_RR_HR_WARNING answer: the breathing-rate (index 0) and heart-rate (index 1) warning settings.
 */
public class RRHRWarningParser extends BaseParser {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<RRHRWarningBean> warnSettingRrHrList;

        public List<RRHRWarningBean> getWarnSettingRrHrList() {
            return warnSettingRrHrList;
        }
    }
}
