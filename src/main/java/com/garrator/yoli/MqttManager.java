/*
 * Holds one app-wide MQTT connection built on the com.valradex.client MqttManager wrapper. connect
 * creates a new client and derives the client id and password from the user id, the token, a
 * random nonce and the current time. It then registers a listener that passes connection changes
 * to the single ConnectionStateListener, and that schedules reconnect after a disconnect or a
 * failed attempt. reconnect runs connect again ten seconds later, so each retry builds a fresh
 * client. The publish, subscribe, unsubscribe and message-listener methods delegate to whichever
 * client the latest connect created; before the first connect that field is null.
 */
package com.garrator.yoli;

import com.blankj.utilcode.util.GsonUtils;
import com.valradex.client.ActionCallback;
import com.valradex.client.ConnectionListener;
import com.valradex.client.ConnectionState;
import com.valradex.client.MessageListener;
import com.valradex.client.MqttConfig;
import com.garrator.yoli.utils.Logger;
import com.garrator.yoli.utils.RandomStrings;
import com.garrator.yoli.utils.crypto.Md5Util;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class MqttManager {

    private static final String TAG = "MQTTManager";
    private static MqttManager instance;

    /**
     * Only one listener is kept; setting another replaces it, and null silences the callbacks
     * because each callback checks for null first.
     */
    private ConnectionStateListener connectionListener;

    public interface ConnectionStateListener {
        void onConnectionChanged(boolean isConnected);
    }

    public ConnectionStateListener getConnectionListener() {
        return connectionListener;
    }

    public void setConnectionListener(ConnectionStateListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Reassigned on every connect call, so the delegating methods below always act on the most
     * recently created client.
     */
    private com.valradex.client.MqttManager client;

    private MqttManager() {

    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();
        }
        return instance;
    }

    public void connect() {
        client =  new com.valradex.client.MqttManager();

        // The same nonce and timestamp go into both the client id and the password, so each
        // attempt presents a new id shaped like uid_nonce_millis.
        String nonce = RandomStrings.randomAlphanumeric(32);
        String timestamp = System.currentTimeMillis() + "";
        final MqttConfig config = new MqttConfig();
        config.userName = "yoli_app";
        config.clientId = YoliApplication.getInstance().getUId() + "_" + nonce + "_" + timestamp;
        // Built inside out: Md5Util.md5 of nonce + uid, then that digest followed by token, nonce
        // and timestamp, and Md5Util.md5 applied to the whole string.
        config.password = Md5Util.md5(Md5Util.md5(nonce + YoliApplication.getInstance().getUId()) + YoliApplication.getInstance().getToken() + nonce + timestamp);
        // The yoli.mqtt system property overrides the broker URL; its scheme decides below whether
        // a socket factory is attached.
        config.serverUrl = System.getProperty("yoli.mqtt", "ssl://mqtt.broker.example:8883");
        config.setKeepAliveInterval(10);
        config.cleanSession = true;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null arguments make JSSE use the default key managers, trust managers and random
            // source. Only an ssl:// server gets the TLS socket factory; Paho refuses it for tcp://.
            sc.init(null, null, null);
            if (config.serverUrl.startsWith("ssl:")) config.socketFactory = sc.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Logger.log(GsonUtils.toJson(config));
        client.connect(YoliApplication.getAppContext(), config);
        // The callbacks capture config, so each log line shows the client id of the attempt that
        // raised the event.
        client.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected(boolean isReconnect) {
                Logger.log("MQTT连接成功:" + config.clientId + isReconnect);
                if (connectionListener != null) {
                    connectionListener.onConnectionChanged(true);
                }
            }

            @Override
            public void onDisconnected() {
                Logger.log("MQTT连接断开:" + config.clientId);
                // Schedules a new connect before telling the app listener, so the retry is queued
                // even if the listener throws.
                reconnect();
                if (connectionListener != null) {
                    connectionListener.onConnectionChanged(false);
                }
            }

            @Override
            public void onConnectFailed(String error) {
                // A failed attempt retries in the same way as a disconnect, ten seconds later.
                reconnect();
                Logger.log("MQTT连接失败:" + config.clientId + error);
                if (connectionListener != null) {
                    connectionListener.onConnectionChanged(false);
                }
            }
        });
    }

    /**
     * Any state other than CONNECTED, including one still in progress, reads as false.
     */
    public boolean isConnected() {
        return client.getState() == ConnectionState.CONNECTED;
    }

    static class TrustAllManager implements TrustManager, X509TrustManager {

        public boolean acceptClientCertificates(X509Certificate[] certs) {
            return true;
        }

        public boolean acceptServerCertificates(X509Certificate[] certs) {
            return true;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }


    /**
     * Posts to the application's main handler with a 10000 ms delay, so connect runs on the main
     * thread.
     */
    void reconnect() {
        YoliApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, 10000);
    }

    public void addMessageListener(MessageListener listener) {
        client.addMessageListener(listener);
    }

    public void publish(String topic, byte[] payload, final ActionCallback callback) {
        client.publish(topic, 0, payload,callback);
    }

    public void subscribe(String topic, final ActionCallback callback) {
        client.subscribe(topic, 0, callback);
    }

    public void removeMessageListener(MessageListener messageListener) {
        client.removeMessageListener(messageListener);
    }

    public void unsubscribe(String topic, ActionCallback callback) {
        client.unsubscribe(topic, callback);
    }
}
