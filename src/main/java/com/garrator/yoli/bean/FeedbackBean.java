package com.garrator.yoli.bean;

/**
 * A reply to a feedback (ReplyParser).
 */
public class FeedbackBean {
    private String content;

    public String getContent() {
        return content;
    }

}
