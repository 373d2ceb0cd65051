package com.media.audio.info;

import com.media.audio.info.util.AudioMath;
import com.media.audio.info.util.FormatUtils;

import h.e.d.h.g_2;

import java.io.File;

/**
 * Base for per-format readers. readFile sets the file-level fields, then the subclass's readInfo
 * sets the stream fields.
 */
public abstract class AudioFileReader {

    protected abstract AudioFileInfo readInfo(AudioFileInfo info);

    public abstract String getFormat();

    public abstract boolean supportsExtension(String ext);

    /**
     * Does nothing if either argument is null. Offset is always reset to 0.
     */
    protected void copyStreamInfo(g_2 stream, AudioFileInfo info) {
        if (stream != null && info != null) {
            info.setBitsPerSample(stream.j());
            info.setBytesPerSample(info.getBitsPerSample() * 2);
            info.setSampleCount(stream.m());
            info.setSampleRate(stream.e());
            info.setOffset(0);
            info.setCodecName(stream.i());
            info.setChannels((int) stream.f());
        }
    }

    private AudioFileInfo finishInfo(AudioFileInfo info) {
        AudioFileInfo result = readInfo(info);
        // Duration is read from info, not result, so it is set even when readInfo returns null.
        // For example, 441000 samples at 44100 Hz give 10000 ms.
        long duration = Math.round(AudioMath.toMillis(info.getSampleCount(), info.getSampleRate()));
        info.setDuration(duration);
        info.setDurationText(FormatUtils.formatTime((int) duration));
        return result;
    }

    public AudioFileInfo readFile(File file) {
        AudioFileInfo info = new AudioFileInfo();
        info.setFileSize(file.length());
        info.setFileSizeText(FormatUtils.formatSize(file.length()));
        String path = file.getPath();
        info.setPath(path);
        info.setExtension(FormatUtils.extensionOf(path));
        return finishInfo(info);
    }
}
