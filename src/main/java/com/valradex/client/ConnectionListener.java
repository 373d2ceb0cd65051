package com.valradex.client;

/**
 * Called while the dispatcher holds its listener lock, so handlers should return quickly.
 */
public interface ConnectionListener {
    /**
     * 已连接, 会重连也会触发此回调
     *
     * @param reconnected 是否是重连
     */
    void onConnected(boolean reconnected);

    /**
     * 连接失败
     */
    void onConnectFailed(String err);

    /**
     * 断开连接
     */
    void onDisconnected();

}
