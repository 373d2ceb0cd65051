/*
 * Holds one message-list entry and passes it between components as a Parcelable. It exposes
 * getters only, and CREATOR rebuilds an instance from the four values writeToParcel emits.
 */
package com.garrator.yoli.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the message list (PushParser): type "push" is a system notice, anything else a feedback
 * reply. create_at is in seconds.
 */
public class PushBean implements Parcelable {
    private String type;
    /**
     * Seconds, not milliseconds: a value of 60 here is 60000 for APIs such as java.util.Date that
     * take milliseconds.
     */
    private long create_at;
    private String pushId;
    private String content;

    public PushBean() {
    }

    public String getType() {
        return type;
    }

    public long getCreate_at() {
        return create_at;
    }

    public String getPushId() {
        return pushId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, long, string, string. The Parcel constructor reads the values in
        // that same sequence, so the two methods must stay aligned.
        dest.writeString(this.type);
        dest.writeLong(this.create_at);
        dest.writeString(this.pushId);
        dest.writeString(this.content);
    }

    protected PushBean(Parcel in) {
        this.type = in.readString();
        this.create_at = in.readLong();
        this.pushId = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<PushBean> CREATOR = new Parcelable.Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel source) {
            return new PushBean(source);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };
}
