/*
 * Holds one audio file's metadata, filled field by field through its setters, and passes it
 * between components as a Parcelable. CREATOR rebuilds an instance by reading the values back in
 * the exact order writeToParcel wrote them. Only the path, hash and song name have getters; the
 * other fields are only set and parcelled.
 */
package com.garrator.yoli.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local audio file found by AudioScanner and kept in the custom album; hash is the MD5 of its
 * content.
 */
public class AudioInfo extends BaseBean implements Parcelable {
    private String createTime;
    /**
     * The raw value and durationText are set separately, and nothing here keeps the two in step.
     */
    private int duration;
    private String durationText;
    private String fileExt;
    private String filePath;
    /**
     * Stored and parcelled as a long, so sizes beyond the int range fit; fileSizeText is a
     * separate display string.
     */
    private long fileSize;
    private String fileSizeText;
    private String hash;
    private String songName;
    private String singerName;
    private int type;
    private int status;

    public AudioInfo() {
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileSizeText(String fileSizeText) {
        this.fileSizeText = fileSizeText;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 0 because none of the parcelled fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. The Parcel constructor reads the same twelve values
        // with the same types in the same order, so any added, removed or reordered field must
        // change both methods together, or each later field reads shifted data.
        dest.writeString(this.createTime);
        dest.writeInt(this.duration);
        dest.writeString(this.durationText);
        dest.writeString(this.fileExt);
        dest.writeString(this.filePath);
        dest.writeLong(this.fileSize);
        dest.writeString(this.fileSizeText);
        dest.writeString(this.hash);
        dest.writeString(this.songName);
        dest.writeString(this.singerName);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
    }

    /**
     * Only this class's fields are read back. Inherited BaseBean state is never written, so a copy
     * rebuilt from a parcel keeps BaseBean's constructor values.
     */
    protected AudioInfo(Parcel in) {
        this.createTime = in.readString();
        this.duration = in.readInt();
        this.durationText = in.readString();
        this.fileExt = in.readString();
        this.filePath = in.readString();
        this.fileSize = in.readLong();
        this.fileSizeText = in.readString();
        this.hash = in.readString();
        this.songName = in.readString();
        this.singerName = in.readString();
        this.type = in.readInt();
        this.status = in.readInt();
    }

    /**
     * The Parcelable contract requires this static field; the framework uses it to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AudioInfo> CREATOR = new Parcelable.Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel source) {
            return new AudioInfo(source);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
