/*
 * Settings read by MqttManager.connect. The public fields are used as given. The two timing
 * values, in seconds, go through setters that keep the current value when the input is out of
 * range.
 */
package com.valradex.client;

import javax.net.SocketFactory;

public class MqttConfig {

    public String serverUrl;
    public String userName;
    public String password;
    public SocketFactory socketFactory;
    public String clientId;
    public boolean cleanSession = false;

    private int keepAliveInterval = 20; // 默认值
    private int connectionTimeout = 60; // 默认值

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setConnectionTimeout(int seconds) {
        // Values under 10 are ignored; for example, setConnectionTimeout(5) leaves the default of
        // 60.
        if (seconds >= 10) {
            this.connectionTimeout = seconds;
        }
    }

    public void setKeepAliveInterval(int seconds) {
        // Zero is accepted. A negative value keeps the current interval.
        if (seconds >= 0) {
            this.keepAliveInterval = seconds;
        }
    }
}
