package com.garrator.yoli.bean;

/**
 * Latest software of one platform (DownloadParser). mode 1 is a forced update.
 */
public class DownloadBean {
    private String version;
    private String note;
    private String url;
    private int mode;

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }

    public String getUrl() {
        return url;
    }

    public int getMode() {
        return mode;
    }

}
