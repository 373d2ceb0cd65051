/*
 * Response shape whose private data object holds two PushBean lists, reached only through
 * accessors.
 */
package com.garrator.yoli.parser;

import com.garrator.yoli.bean.PushBean;

import java.util.List;

public class PushParser extends BaseParser {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The list getters return the stored lists themselves, not copies, so adding to or removing
     * from a returned list changes this object.
     */
    public static class Data{
        private List<PushBean> contactList;  //获取联系人的数据集合
        private List<PushBean> feedbackList; //获取意见反馈的数据集合

        public List<PushBean> getContactList() {
            return contactList;
        }

        public List<PushBean> getFeedbackList() {
            return feedbackList;
        }

        public void setContactList(List<PushBean> contactList) {
            this.contactList = contactList;
        }

        public void setFeedbackList(List<PushBean> feedbackList) {
            this.feedbackList = feedbackList;
        }
    }
}
