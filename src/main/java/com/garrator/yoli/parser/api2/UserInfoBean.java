package com.garrator.yoli.parser.api2;

import com.garrator.yoli.bean.Account;

/**
 * The user info of the api2 answer: the same data as Account.
 */
public class UserInfoBean extends Account {
}
