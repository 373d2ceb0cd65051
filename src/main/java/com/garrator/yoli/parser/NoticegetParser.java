/*
 * Wraps the contacts answer: BaseParser's code and msg plus a nested Data holding the WarningBean
 * list.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.WarningBean;

import java.util.List;

/**
 * NOTICE_GET answer: the emergency contacts.
 */
public class NoticegetParser extends BaseParser {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<WarningBean> warnSettingList;

        public List<WarningBean> getWarnSettingList() {
            return warnSettingList;
        }
    }
}
