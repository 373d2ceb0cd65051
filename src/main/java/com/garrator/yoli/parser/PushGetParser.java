/*
 * Response shape holding a NotificationBean in a package-private data field with a getter and
 * setter.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.NotificationBean;

public class PushGetParser extends BaseParser {


    NotificationBean data;


    public NotificationBean getData() {
        return data;
    }

    public void setData(NotificationBean data) {
        this.data = data;
    }
}
