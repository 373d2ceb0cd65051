/*
 * Response shape wrapping a CommandBean in a package-private data field with plain accessors.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.CommandBean;

public class CommandGetParser extends BaseParser {

    CommandBean data;

    public CommandBean getData() {
        return data;
    }

    public void setData(CommandBean data) {
        this.data = data;
    }
}
