package com.garrator.yoli.parser;

import com.garrator.yoli.bean.MusicCategory;

import java.util.ArrayList;

/**
 * HYPNOTIC_MUSIC answer: the music categories with their tracks.
 */
public class MusicGetParser extends BaseParser {
    ArrayList<MusicCategory> data;

    public ArrayList<MusicCategory> getData() {
        return data;
    }
}
