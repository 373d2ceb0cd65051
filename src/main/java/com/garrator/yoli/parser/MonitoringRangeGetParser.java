/*
 * Response shape whose data holds two snake_case float range bounds.
 */
package com.garrator.yoli.parser;

public class MonitoringRangeGetParser extends BaseParser{

    public DataBean data;

    public static class DataBean {
        public float max_instance;
        public float min_instance;
    }
}
