/*
 * Parses a response whose data field holds one system notification. The notification carries its
 * id, url, text content, status and type codes, creation and operation values, background image,
 * and delete flag.
 */
package com.garrator.yoli.bean;

import com.garrator.yoli.parser.BaseParser;

public class SystemNotificationParser extends BaseParser {

    public DataBean data;

    public static class DataBean {
        public String  id;
        public String  url;
        public String  content;
        public int status;
        public int type;
        public int  create_at;
        public String bg_img;//背景图片地址
        public int opAt;
        public String opBy;
        public boolean delFlag;
    }
}
