/*
 * Reads WavPack headers with the wavpack decoder. WavpackOpenFileInput builds a context from the
 * read-only file, and each field is fetched from that context. Errors are logged and info is
 * returned as far as it was filled. Bitrate is never set here and stays 0.
 */
package com.media.audio.info.reader.wavpack;

import android.util.Log;

import com.wavpack.decoder.WavPackUtils;
import com.wavpack.decoder.WavpackContext;
import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;

import java.io.File;
import java.io.RandomAccessFile;

public class WavPackFileReader extends AudioFileReader {

    @Override
    protected AudioFileInfo readInfo(AudioFileInfo info) {
        // try-with-resources closes the file on every exit, including after the explicit close
        // below.
        try (RandomAccessFile raf = new RandomAccessFile(new File(info.getPath()), "r")) {
            // All header fields are read through static helpers on WavPackUtils, using the
            // WavpackContext returned by WavpackOpenFileInput.
            WavpackContext biRead = WavPackUtils.WavpackOpenFileInput(raf);
            info.setBitsPerSample(WavPackUtils.WavpackGetBitsPerSample(biRead));
            // Bits times two, as in the other readers.
            info.setBytesPerSample(info.getBitsPerSample() * 2);
            info.setSampleCount(WavPackUtils.WavpackGetNumSamples(biRead));
            // The sample rate is narrowed to int by the cast.
            info.setSampleRate((int) WavPackUtils.WavpackGetSampleRate(biRead));
            info.setBitsPerSample(WavPackUtils.WavpackGetBitsPerSample(biRead));
            // The channel count is read from the same WavpackContext as the other header fields.
            info.setChannels(WavPackUtils.WavpackGetNumChannels(biRead));
            info.setCodecName("WavPack");
            info.setOffset(0);
            raf.close();
        } catch (Exception e) {
            Log.e("WVFileReader", e.toString());
        }
        return info;
    }

    @Override
    public String getFormat() {
        return "wv";
    }

    @Override
    public boolean supportsExtension(String ext) {
        return ext.equalsIgnoreCase("wv");
    }

}
