package com.garrator.yoli.bean;

/**
 * A sleep-music track of the HYPNOTIC_MUSIC list; file is its stream URL and type its category
 * ("ecologynoise" or "lightMusic").
 */
public class Music extends BaseBean {
    private String musicId;
    private String name;
    private String file;
    private String type;

    public String getMusicId() {
        return musicId;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }
}
