/*
 * Response shape whose data field holds an Account, exposed through a getter and setter.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.Account;

public class LoginParser extends BaseParser {

    Account data;

    public Account getData() {
        return data;
    }

    public void setData(Account data) {
        this.data = data;
    }

}
