/*
 * Wraps the report scores answer: a nested Data holding one ReportScore per report day, beside
 * BaseParser's code and msg.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.ReportScore;

import java.util.List;

/**
 * USER_REPORT_SCORES answer: one score per report day.
 */
public class ReportScoresParser extends BaseParser {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ReportScore> scoreList;

        public List<ReportScore> getScoreList() {
            return scoreList;
        }
    }
}
