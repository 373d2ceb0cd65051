/*
 * Holds the knowledge answer in a nested Data: the explanation lines plus the two ends of the
 * normal range, kept as the strings received, so any numeric use needs parsing first.
 */
package com.garrator.yoli.parser;

import java.util.ArrayList;

/**
 * KNOWLEDGE_RRHR answer: explanation lines and the normal range (in tenths).
 */
public class RRHRKnowledgeParser extends BaseParser {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<String> words;
        private String rangeStart;
        private String rangeEnd;

        public ArrayList<String> getWords() {
            return words;
        }

        public String getRangeStart() {
            return rangeStart;
        }

        public String getRangeEnd() {
            return rangeEnd;
        }
    }
}
