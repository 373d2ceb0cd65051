package com.media.audio.info.reader.wav;

import android.util.Log;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;
import com.media.audio.info.util.AudioMath;

import h.e.d.h.g_2;
import h.e.d.l.a_2;

public class WavFileReader extends AudioFileReader {

    @Override
    protected AudioFileInfo readInfo(AudioFileInfo info) {
        try {
            a_2 wavFile = new a_2();
            g_2 audio = (g_2) wavFile.a(info.getFile()).e();
            // Passes a() a byte amount computed from l() seconds and rate e(). For example, 2.5
            // and 44100 give 110250.
            audio.a(AudioMath.millisToBytes((long) (audio.l() * 1000.0), audio.e()));
            copyStreamInfo(audio, info);
        } catch (Exception e) {
            Log.e("WAVFileReader", e.toString());
        }
        return info;
    }

    @Override
    public String getFormat() {
        return "wav";
    }

    @Override
    public boolean supportsExtension(String ext) {
        return ext.equalsIgnoreCase("wav");
    }

}
