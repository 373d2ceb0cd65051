/*
 * Response shape wrapping a LinkAddBean in a package-private data field with plain accessors.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.LinkAddBean;

public class LinkAddParser extends BaseParser {



    LinkAddBean data;

    public LinkAddBean getData() {
        return data;
    }

    public void setData(LinkAddBean data) {
        this.data = data;
    }

}
