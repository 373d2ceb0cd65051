package com.media.audio.info.reader.ogg;

import android.util.Log;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;

import h.e.d.h.g_2;
import h.e.d.k.a_2;

public class OggFileReader extends AudioFileReader {

    @Override
    protected AudioFileInfo readInfo(AudioFileInfo info) {
        try {
            a_2 oggFile = new a_2();
            g_2 stream = (g_2) (oggFile.a(info.getFile())).e();
            copyStreamInfo(stream, info);
        } catch (Exception e) {
            Log.e("OGGFileReader", e.toString());
        }
        return info;
    }

    @Override
    public String getFormat() {
        return "ogg";
    }

    @Override
    public boolean supportsExtension(String ext) {
        return ext.equalsIgnoreCase("ogg");
    }

}
