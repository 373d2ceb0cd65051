/*
 * Describes one associated user and passes it between components as a Parcelable. Because identity
 * rests on userId alone, sets, maps and list lookups treat an updated copy as the same element.
 * Unlike AudioInfo, the parcel also carries the inherited ID.
 */
package com.garrator.yoli.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An associated user (family member or carer) whose data this user may view. deviceId 0 means no
 * device is bound. Two RegionUsers are equal when they have the same userId; contentEquals also
 * compares the shown fields.
 */
public class RegionUser extends BaseBean implements Parcelable {
    private String userId;
    private long deviceId;
    private String barcode;
    private String avatar;
    private String nickname;
    private String remarkName;

    public RegionUser() {
    }

    public String getUserId() {
        return userId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal, so two users that both lack a userId compare
        // equal.
        return o instanceof RegionUser && TextUtils.equals(userId, ((RegionUser) o).userId);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: only userId counts, and a null id hashes to 0, matching the
        // rule that null ids are equal.
        return userId == null ? 0 : userId.hashCode();
    }

    public boolean contentEquals(RegionUser o) {
        // equals runs first, so a null argument returns false before any field of o is read.
        // deviceId is compared as a primitive, and the strings are compared null-tolerantly.
        return equals(o) && deviceId == o.deviceId && TextUtils.equals(barcode, o.barcode)
                && TextUtils.equals(avatar, o.avatar) && TextUtils.equals(nickname, o.nickname)
                && TextUtils.equals(remarkName, o.remarkName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ID is written first so the inherited row id survives the trip. The constructor reads an
        // int, a string, a long and then four strings, in this same order.
        dest.writeInt(this.ID);
        dest.writeString(this.userId);
        dest.writeLong(this.deviceId);
        dest.writeString(this.barcode);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeString(this.remarkName);
    }

    protected RegionUser(Parcel in) {
        this.ID = in.readInt();
        this.userId = in.readString();
        this.deviceId = in.readLong();
        this.barcode = in.readString();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.remarkName = in.readString();
    }

    public static final Parcelable.Creator<RegionUser> CREATOR = new Parcelable.Creator<RegionUser>() {
        @Override
        public RegionUser createFromParcel(Parcel source) {
            return new RegionUser(source);
        }

        @Override
        public RegionUser[] newArray(int size) {
            return new RegionUser[size];
        }
    };
}
