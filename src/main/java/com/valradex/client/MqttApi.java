/*
 * Contract for the app's MQTT client. Callers connect with an MqttConfig, then subscribe,
 * unsubscribe and publish by topic, with results coming back through ActionCallback. Connection
 * state changes and incoming messages arrive through the listeners registered here.
 */
package com.valradex.client;

import android.content.Context;

public interface MqttApi {

    /**
     * 连接
     */
    void connect(Context context, MqttConfig config);

    /**
     * 订阅主题, 并在连接成功后进行订阅
     */
    void subscribe(String topic, int qos, ActionCallback cb);

    /**
     * Batch form with no callback; qos[i] is the QoS for topics[i].
     */
    void subscribe(String[] topics, int[] qos);

    /**
     * 取消订阅
     */
    void unsubscribe(String topic, ActionCallback cb);

    /**
     * Batch form with no callback, so the caller never learns whether the request succeeded.
     */
    void unsubscribe(String[] topics);

    /**
     * 发布消息
     */
    void publish(String topic, byte[] payload, int qos, boolean retained, ActionCallback cb);

    /**
     * Shorter publish with qos before the data; MqttManager sends it with retained set to false.
     */
    void publish(String topic, int qos, byte[] data, ActionCallback cb);

    /**
     * 停止连接
     */
    void disconnect();

    /**
     * 添加连接监听接口
     */
    void addConnectionListener(ConnectionListener listener);

    /**
     * 取消监听
     */
    void removeConnectionListener(ConnectionListener listener);

    /**
     * 添加消息监听接口
     */
    void addMessageListener(MessageListener listener);

    /**
     * 移除消息监听
     */
    void removeMessageListener(MessageListener listener);

    /**
     * 获取当前连接状态
     */
    ConnectionState getState();

}
