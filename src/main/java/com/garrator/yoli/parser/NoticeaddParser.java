/*
 * Response shape wrapping a WarningBean in a package-private data field with plain accessors.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.WarningBean;

public class NoticeaddParser extends BaseParser{

    WarningBean data;

    public WarningBean getData() {
        return data;
    }

    public void setData(WarningBean data) {
        this.data = data;
    }
}
