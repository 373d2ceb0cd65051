/*
 * Response shape whose package-private data field holds a CheckDevice, read and written through
 * plain accessors.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.CheckDevice;

public class CheckDeviceParser extends BaseParser {



    CheckDevice data;

    public CheckDevice getData() {
        return data;
    }

    public void setData(CheckDevice data) {
        this.data = data;
    }
}
