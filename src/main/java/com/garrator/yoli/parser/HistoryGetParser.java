/*
 * Unlike most answers here, data is a list; each Data group holds its own list of HistoryMarkBean
 * records.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.HistoryMarkBean;

import java.util.List;

/**
 * HISTORY_LIST answer: saved records, grouped.
 */
public class HistoryGetParser extends BaseParser {
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private List<HistoryMarkBean> list;

        public List<HistoryMarkBean> getList() {
            return list;
        }
    }
}
