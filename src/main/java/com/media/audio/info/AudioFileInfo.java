/*
 * Holds the properties of one audio file as AudioFileReader.readFile gathers them. readFile first
 * sets size, size text, path and extension. A format reader then fills the stream fields, and the
 * duration and its text are derived last from sample count and rate. There is no logic beyond
 * getters, setters and getFile, so each value is only as good as the reader that set it. Fields
 * never set keep the Java defaults 0, null or false.
 */
package com.media.audio.info;

import java.io.File;

public class AudioFileInfo {

    private int channels;
    private String path;
    private String encoding;
    private String codecName;
    private String codecProfile;
    /**
     * Text after the last dot of the path, lowercased, or "" when the path has no dot.
     */
    private String extension;
    private long sampleCount;
    /**
     * As the readers here set it, this is bits per sample times two, so 16-bit audio stores 32.
     */
    private int bytesPerSample;
    private int bitsPerSample;
    private int sampleRate;
    private long offset;
    /**
     * Milliseconds from sampleCount / sampleRate × 1000: 110250 samples at 44100 Hz give 2500.
     */
    private long duration;
    private String durationText;
    private long fileSize;
    /**
     * Two decimals plus a B, K, M or G suffix, e.g. "1.50K" for 1536 bytes.
     */
    private String fileSizeText;
    private int bitrate;
    private boolean valid;

    public AudioFileInfo() {
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getCodecName() {
        return codecName;
    }

    public void setBytesPerSample(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }

    public void setSampleCount(long sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setCodecProfile(String codecProfile) {
        this.codecProfile = codecProfile;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getDuration() {
        return duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setFileSizeText(String fileSizeText) {
        this.fileSizeText = fileSizeText;
    }

    public String getCodecProfile() {
        return codecProfile;
    }

    public File getFile() {
        // A new File is built from the path on each call; with a null path the File constructor
        // throws NullPointerException.
        return new File(this.getPath());
    }

    public String getExtension() {
        return extension;
    }

    public String getPath() {
        return path;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileSizeText() {
        return fileSizeText;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public long getOffset() {
        return offset;
    }

    public long getSampleCount() {
        return sampleCount;
    }

    public boolean isValid() {
        return valid;
    }

}
