// Stand-in for the Getui push SDK (com.igexin.sdk, not served): a plain push-service stand-in with only the members this app calls.
package com.igexin.sdk.message;

/**
 * A notification shown by the push service (arrived or clicked).
 */
public class GTNotificationMessage extends GTPushMessage {
    private String taskId;
    private String messageId;
    private String title;
    private String content;

    public GTNotificationMessage() {
    }

    public GTNotificationMessage(String taskId, String messageId, String title, String content) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
