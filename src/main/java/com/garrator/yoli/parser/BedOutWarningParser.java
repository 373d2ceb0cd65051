/*
 * Carries the out-of-bed warning settings answer under data, adding only the list accessor to the
 * code and msg of BaseParser.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.BedOutWarningBean;

import java.util.List;

/**
 * GET_BED_OUT_WARNING answer: the out-of-bed warning settings.
 */
public class BedOutWarningParser extends BaseParser {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<BedOutWarningBean> warnSettingList;

        public List<BedOutWarningBean> getWarnSettingList() {
            return warnSettingList;
        }
    }
}
