/*
 * Adds a UserInfoBean data field, with a getter and a setter, to the fields BaseParser already
 * carries.
 */
package com.garrator.yoli.parser.api2;

import com.garrator.yoli.parser.BaseParser;

public class UserInfoParser extends BaseParser {

    UserInfoBean data;

    public UserInfoBean getData() {
        return data;
    }

    public void setData(UserInfoBean data) {
        this.data = data;
    }
}
