/*
 * Reads Monkey's Audio headers through jmac. It opens the file, lets APEHeader.Analyze fill an
 * APEFileInfo, then copies those fields into the AudioFileInfo. Unlike the other readers it
 * returns null when any step throws.
 */
package com.media.audio.info.reader.ape;

import android.util.Log;

import davaguine.jmac.info.APEFileInfo;
import davaguine.jmac.info.APEHeader;
import davaguine.jmac.tools.RandomAccessFile;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;

import java.io.File;

public class ApeFileReader extends AudioFileReader {

    @Override
    protected AudioFileInfo readInfo(AudioFileInfo info) {
        RandomAccessFile file = null;
        try {
            // The file is closed on both paths; the catch closes it only if the open had
            // succeeded.
            file = new RandomAccessFile(new File(info.getPath()), "r");
            APEHeader apeFile = new APEHeader(file);
            APEFileInfo descriptor = new APEFileInfo();
            apeFile.Analyze(descriptor);
            fillFromHeader(info, descriptor);
            file.close();
        } catch (Exception e) {
            Log.e("APEFileReader", e.toString());
            if (file != null) {
                try {
                    file.close();
                } catch (Exception ignored) {
                }
            }
            // Null makes readFile return null too, though finishInfo has still written a duration
            // into info.
            return null;
        }
        return info;
    }

    /**
     * Copies header fields nBitsPerSample, nSampleRate, nTotalBlocks, nChannels and nAverageBitrate.
     * Bytes per sample is derived as bits times two.
     */
    private void fillFromHeader(AudioFileInfo info, APEFileInfo header) {
        info.setBitsPerSample(header.nBitsPerSample);
        info.setBytesPerSample(info.getBitsPerSample() * 2);
        info.setSampleRate(header.nSampleRate);
        // The block total is stored as the sample count, so the duration becomes nTotalBlocks /
        // nSampleRate in milliseconds.
        info.setSampleCount(header.nTotalBlocks);
        info.setOffset(0);
        info.setCodecName("Monkey's Audio");
        info.setChannels(header.nChannels);
        info.setBitrate(header.nAverageBitrate);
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
