/*
 * Holds thirteen string fields for an account that Gson maps from JSON and that Android passes
 * between components as a Parcelable. writeToParcel and the Parcel constructor form a pair, and
 * CREATOR calls that constructor to rebuild an object. Only the fields declared here are parceled.
 * The ID inherited from BaseBean is not written, so a copy rebuilt by CREATOR has ID 0.
 */
package com.garrator.yoli.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AccountNet extends BaseBean implements Parcelable {

	private String userId;
	private String nickName;
	private String photo;
	/**
	 * Gson fills uId from the JSON key "id", so it is a different value from both userId and the
	 * inherited int ID.
	 */
	@SerializedName("id")
	private String uId;
	private String birthday;
	private String gender;

	private String token;
	private String expire;
	private String address;
	private String deviceId;
    private String province;
    private String city;
    private String region;


    /**
     * Leaves every field null. CREATOR uses the protected Parcel constructor instead.
     */
    public AccountNet() {
    }

    public String getAddress() {
		return address;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCity() {
        return city;
    }

    public String getDeviceId() {
		return deviceId;
	}

	public String getExpire() {
		return expire;
	}

	public String getGender() {
		return gender;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhoto() {
		return photo;
	}

    public String getProvince() {
        return province;
    }

    public String getRegion() {
        return region;
    }

    public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getuId() {
		return uId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
        this.city = city;
    }

    public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.nickName);
		dest.writeString(this.photo);
		dest.writeString(this.uId);
		dest.writeString(this.birthday);
		dest.writeString(this.gender);
		dest.writeString(this.token);
		dest.writeString(this.expire);
		dest.writeString(this.address);
		dest.writeString(this.deviceId);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.region);
        dest.writeString(this.userId);
    }

	/**
	 * Reads the strings in the order writeToParcel wrote them. Parcel.readString returns null
	 * where null was written, so null fields survive the round trip.
	 */
	protected AccountNet(Parcel in) {
		this.nickName = in.readString();
		this.photo = in.readString();
		this.uId = in.readString();
		this.birthday = in.readString();
		this.gender = in.readString();
		this.token = in.readString();
		this.expire = in.readString();
		this.address = in.readString();
		this.deviceId = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.region = in.readString();
        this.userId = in.readString();
    }

	/**
	 * Android's Parcelable machinery looks up this static field to rebuild AccountNet objects and
	 * typed arrays of them.
	 */
	public static final Parcelable.Creator<AccountNet> CREATOR = new Parcelable.Creator<AccountNet>() {
		@Override public AccountNet createFromParcel(Parcel source) {
			return new AccountNet(source);
		}

		@Override public AccountNet[] newArray(int size) {
			return new AccountNet[size];
		}
	};
}
