/*
 * Response shape whose data carries five integer music settings as public fields without
 * accessors.
 */
package com.garrator.yoli.parser;

public class MusicSettingGetParser extends BaseParser{

    public DataBean data;

    public static class DataBean {
        public int autoPlay;
        public int duration;
        public int musicId;
        public int startOffset;
        public int volume;
    }
}
