/*
 * Parses the Ogg file with jaudiotagger and casts its header to GenericAudioHeader before copying
 * it into info. Errors are only logged.
 */
package com.media.audio.info.reader.ogg;

import android.util.Log;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;

import org.jaudiotagger.audio.generic.GenericAudioHeader;

public class OggFileReader extends AudioFileReader {

    @Override
    protected AudioFileInfo readInfo(AudioFileInfo info) {
        try {
            org.jaudiotagger.audio.ogg.OggFileReader oggFile = new org.jaudiotagger.audio.ogg.OggFileReader();
            // As a GenericAudioHeader, channels come from getChannelNumber, and the sample count
            // comes from getNoOfSamples when that is non-null.
            GenericAudioHeader stream = (GenericAudioHeader) (oggFile.read(info.getFile())).getAudioHeader();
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
