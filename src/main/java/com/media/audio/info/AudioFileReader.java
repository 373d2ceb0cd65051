/*
 * Base of the format readers. readFile is the entry point and fixes the order: file facts first,
 * then the subclass's readInfo, then duration. copyStreamInfo maps a jaudiotagger header onto the
 * info for the readers that use that library.
 */
package com.media.audio.info;

import com.media.audio.info.util.AudioMath;
import com.media.audio.info.util.FormatUtils;

import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.generic.GenericAudioHeader;

import java.io.File;

public abstract class AudioFileReader {

    protected abstract AudioFileInfo readInfo(AudioFileInfo info);

    public abstract String getFormat();

    public abstract boolean supportsExtension(String ext);

    protected void copyStreamInfo(AudioHeader stream, AudioFileInfo info) {
        // With a null header or info nothing is set, and the fields keep their defaults.
        if (stream != null && info != null) {
            info.setBitsPerSample(stream.getBitsPerSample());
            info.setBytesPerSample(info.getBitsPerSample() * 2);
            // A GenericAudioHeader with a non-null sample count is used as is; otherwise the count
            // is track seconds times rate, e.g. 2.5 × 44100 = 110250.
            info.setSampleCount(stream instanceof GenericAudioHeader && stream.getNoOfSamples() != null ? stream.getNoOfSamples()
                    : Math.round(stream.getPreciseTrackLength() * stream.getSampleRateAsNumber()));
            info.setSampleRate(stream.getSampleRateAsNumber());
            info.setOffset(0);
            info.setCodecName(stream.getFormat());
            // Other headers give channels as text: "Mono" counts as 1, anything else as 2.
            info.setChannels(stream instanceof GenericAudioHeader ? ((GenericAudioHeader) stream).getChannelNumber()
                    : ("Mono".equals(stream.getChannels()) ? 1 : 2));
            info.setBitrate((int) stream.getBitRateAsNumber());
        }
    }

    private AudioFileInfo finishInfo(AudioFileInfo info) {
        AudioFileInfo result = readInfo(info);
        // Reads from info rather than result, so this runs even when readInfo returns null. With
        // count and rate both 0, the float division is NaN, Math.round gives 0, and the text is
        // "00:00".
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
