package com.valradex.client;

/**
 * Receives the payload unchanged, even when null or shorter than two bytes.
 */
public interface MessageListener {
    /**
     * 新的消息
     *
     * @param topic   消息Topic
     * @param payload 消息内容
     */
    void onMessage(String topic, byte[] payload);
}
