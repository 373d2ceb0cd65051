/*
 * Carries one notification's fields between components as a Parcelable. The class has getters
 * only, so outside the no-argument constructor its values come from a Parcel through CREATOR or
 * from code that sets the fields directly.
 */
package com.garrator.yoli.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message or a forced notice (PushGetParser). type 0-11 selects how the app handles it; "bean"
 * extra of the notification tap.
 */
public class NotificationBean implements Parcelable {
    private int type;
    private String title;
    private String content;
    private String url;
    private String nId;
    private String bg_img;

    public NotificationBean() {
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getnId() {
        return nId;
    }

    public String getBg_img() {
        return bg_img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is one int followed by five strings, in this order. The Parcel constructor
        // mirrors it, so both must change together or every later field is read shifted.
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.nId);
        dest.writeString(this.bg_img);
    }

    /**
     * Reads type, title, content, url, nId and bg_img in exactly the order writeToParcel wrote
     * them.
     */
    protected NotificationBean(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.nId = in.readString();
        this.bg_img = in.readString();
    }

    /**
     * Required by the Parcelable contract to rebuild instances and arrays, for example when the
     * object travels as an Intent extra.
     */
    public static final Parcelable.Creator<NotificationBean> CREATOR = new Parcelable.Creator<NotificationBean>() {
        @Override
        public NotificationBean createFromParcel(Parcel source) {
            return new NotificationBean(source);
        }

        @Override
        public NotificationBean[] newArray(int size) {
            return new NotificationBean[size];
        }
    };
}
