package com.media.audio.info.reader.ape;

import android.util.Log;

import b.a.c.b_2;
import b.a.c.c_2;
import b.a.e.r;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;

import java.io.File;

public class ApeFileReader extends AudioFileReader {

    @Override
    protected AudioFileInfo readInfo(AudioFileInfo info) {
        try {
            r file = new r(new File(info.getPath()), "r");
            c_2 apeFile = new c_2(file);
            b_2 descriptor = new b_2();
            apeFile.a(descriptor);
            fillFromHeader(info, descriptor);
            file.a();
        } catch (Exception e) {
            Log.e("APEFileReader", e.toString());
            return null;
        }
        return info;
    }

    /**
     * Copies header fields g, h, q and s. Bytes per sample is derived as bits times two.
     */
    private void fillFromHeader(AudioFileInfo info, b_2 header) {
        info.setBitsPerSample(header.g);
        info.setBytesPerSample(info.getBitsPerSample() * 2);
        info.setSampleRate(header.h);
        info.setSampleCount(header.q);
        info.setOffset(0);
        info.setCodecName("Monkey's Audio");
        info.setChannels(header.s);
    }

    @Override
    public String getFormat() {
        return "ape";
    }

    @Override
    public boolean supportsExtension(String ext) {
        return ext.equalsIgnoreCase("ape");
    }
}
