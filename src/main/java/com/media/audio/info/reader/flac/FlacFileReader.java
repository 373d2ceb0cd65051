/*
 * Reads FLAC stream properties with jaudiotagger's own FLAC reader and copies them through
 * copyStreamInfo. Failures are logged and the info is returned anyway.
 */
package com.media.audio.info.reader.flac;

import android.util.Log;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;

import org.jaudiotagger.audio.generic.GenericAudioHeader;

public class FlacFileReader extends AudioFileReader {

    @Override
    public AudioFileInfo readInfo(AudioFileInfo info) {
        try {
            // A new library reader on each call, so no state carries between files.
            org.jaudiotagger.audio.flac.FlacFileReader flacFile = new org.jaudiotagger.audio.flac.FlacFileReader();
            // The cast assumes getAudioHeader() yields a GenericAudioHeader. A ClassCastException
            // lands in the catch below.
            copyStreamInfo((GenericAudioHeader) flacFile.read(info.getFile()).getAudioHeader(), info);
        } catch (Exception e) {
            // After an exception, fields not yet copied keep their defaults.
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
