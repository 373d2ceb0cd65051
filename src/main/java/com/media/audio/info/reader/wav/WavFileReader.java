/*
 * Reads WAV headers via jaudiotagger and replaces the header's sample count before copying. Errors
 * are logged, not thrown.
 */
package com.media.audio.info.reader.wav;

import android.util.Log;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;
import com.media.audio.info.util.AudioMath;

import org.jaudiotagger.audio.generic.GenericAudioHeader;

public class WavFileReader extends AudioFileReader {

    @Override
    protected AudioFileInfo readInfo(AudioFileInfo info) {
        try {
            org.jaudiotagger.audio.wav.WavFileReader wavFile = new org.jaudiotagger.audio.wav.WavFileReader();
            GenericAudioHeader audio = (GenericAudioHeader) wavFile.read(info.getFile()).getAudioHeader();
            // Passes setNoOfSamples a byte amount computed from getPreciseTrackLength() seconds and
            // rate getSampleRateAsNumber(). For example, 2.5 and 44100 give 110250.
            audio.setNoOfSamples(AudioMath.millisToBytes((long) (audio.getPreciseTrackLength() * 1000.0), audio.getSampleRateAsNumber()));
            // The count was just set on a GenericAudioHeader, so copyStreamInfo takes that value
            // instead of recomputing from track length. The (long) cast drops fractional
            // milliseconds first, so 2.5004 s counts as 2500.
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
