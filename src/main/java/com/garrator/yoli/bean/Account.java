package com.garrator.yoli.bean;

/**
 * The signed-in user and its session token: the AccountNet data under the names the app uses
 * (nickname for nickName, avatar for photo). Stored as the first row of its table.
 */
public class Account extends AccountNet {

    public Account() {
    }

    public String getNickname() {
        return getNickName();
    }

    public void setNickname(String nickname) {
        setNickName(nickname);
    }

    public String getAvatar() {
        return getPhoto();
    }

    public void setAvatar(String avatar) {
        setPhoto(avatar);
    }
}
