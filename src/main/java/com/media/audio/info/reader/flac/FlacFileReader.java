package com.media.audio.info.reader.flac;

import android.util.Log;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;

import h.e.d.g.a_2;
import h.e.d.h.g_2;

public class FlacFileReader extends AudioFileReader {

    @Override
    public AudioFileInfo readInfo(AudioFileInfo info) {
        try {
            a_2 flacFile = new a_2();
            // The cast assumes e() yields a g_2. A ClassCastException lands in the catch below.
            copyStreamInfo((g_2) flacFile.a(info.getFile()).e(), info);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FLACFileReader", e.toString());
        }
        return info;
    }

    @Override
    public String getFormat() {
        return "flac";
    }

    @Override
    public boolean supportsExtension(String ext) {
        return ext.equalsIgnoreCase("flac");
    }
}
