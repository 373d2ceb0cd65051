/*
 * Response shape whose data is an ArrayList of FeedbackBean; getData hands back that same list,
 * not a copy.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.FeedbackBean;

import java.util.ArrayList;

public class ReplyParser extends BaseParser {

    ArrayList<FeedbackBean> data;

    public ArrayList<FeedbackBean> getData() {
        return data;
    }

    public void setData(ArrayList<FeedbackBean> data) {
        this.data = data;
    }
}
