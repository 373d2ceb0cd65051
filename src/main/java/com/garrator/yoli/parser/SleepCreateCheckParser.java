/*
 * Response shape whose data is a ReportCreateCheck holding a single int named exists.
 */
package com.garrator.yoli.parser;

public class SleepCreateCheckParser extends BaseParser {

    ReportCreateCheck data;

    public ReportCreateCheck getData() {
        return data;
    }

    public void setData(ReportCreateCheck data) {
        this.data = data;
    }


    /**
     * The only field is the public int exists, which is also reachable through getExists and
     * setExists.
     */
    public static class ReportCreateCheck{

    public int exists;

        public int getExists() {
            return exists;
        }

        public void setExists(int exists) {
            this.exists = exists;
        }
    }


}
