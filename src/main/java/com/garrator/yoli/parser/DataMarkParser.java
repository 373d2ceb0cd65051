package com.garrator.yoli.parser;

import com.garrator.yoli.bean.HistortData;

/**
 * HISTORY_RECENTLY / HISTORY_DETAIL answer: the curves of one stretch of data and its end time.
 */
public class DataMarkParser extends BaseParser {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private HistortData historyData;
        private long endTime;

        public HistortData getHistoryData() {
            return historyData;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
