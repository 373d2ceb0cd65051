/*
 * Public-field holder for an item's text, image and link strings, int type and long publish time,
 * plus a nested holder of four ints.
 */
package com.garrator.yoli.bean;

public class DeviceSleepHelpBean {

    public String id;
    public String title;
    public String content;
    public String img;
    public String bg_img;
    public String linkUrl;
    public String url;
    public String downloadUrl;

    public int type;
    public long publishTime;


    public static class ContentBean {

        public int playState;
        public int musicId;
        public int playLen;
        public int vol;
    }
}
