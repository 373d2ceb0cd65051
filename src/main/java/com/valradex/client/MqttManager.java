/*
 * Wraps a Paho Android MQTT client behind MqttApi. connect builds a new client and options from an
 * MqttConfig. A callback handler turns client events into ConnectionState changes, which
 * ConnectionDispatcher sends to listeners, and passes incoming messages to the message listeners.
 * Subscriptions move through three topic-to-QoS maps, pending, subscribing and subscribed, all
 * guarded by one lock. A background SubscribeWorker drains pending topics in batches, and
 * connectComplete and disconnect move topics back to pending so a fresh session subscribes them
 * again. publish and unsubscribe fail at once without a connected client, while subscribe also
 * leaves the topic pending for a later pass.
 */
package com.valradex.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MqttManager implements MqttApi {

    private static final String TAG = "MQTT_INFO";

    /**
     * Sends connection state changes to ConnectionListeners; the callback handler, connect and
     * disconnect all dispatch through it.
     */
    private ConnectionDispatcher dispatcher = ConnectionDispatcher.create();
    /**
     * Copy-on-write, so dispatchMessage can iterate without locking while listeners are added or
     * removed on other threads.
     */
    private List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();

    /**
     * Replaced on each connect and set to null by disconnect; the subscribe, unsubscribe and
     * publish paths check it for null and isConnected before use.
     */
    private MqttAndroidClient client;
    /**
     * Options from the latest connect; connectComplete reads their clean-session flag.
     */
    private MqttConnectOptions connectOptions;

    /**
     * Topics waiting to be sent. A topic sits in at most one of the three maps: each subscribe
     * call rejects topics already present in any of them, and every move between maps clears the
     * source. Touch these maps only while holding lock.
     */
    private Map<String, Integer> pendingTopics = new HashMap<>();
    /**
     * The one batch currently in flight; it is empty whenever no batch has been sent or the last
     * batch has finished.
     */
    private Map<String, Integer> subscribingTopics = new HashMap<>();
    /**
     * Topics whose batch the broker acknowledged; on a reconnect that keeps the session they are
     * not sent again.
     */
    private Map<String, Integer> subscribedTopics = new HashMap<>();

    /**
     * Monitor for the three maps and the object SubscribeWorker waits on; subscribe(String[],
     * int[]) and a failed batch call notify on it.
     */
    private final Object lock = new Object();

    /**
     * Written from Paho callbacks, connect and disconnect without locking; getState returns the
     * last value written.
     */
    private ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * At most one live worker: startSubscribeTask keeps a running one, and requeueSubscriptions
     * cancels it and sets this to null.
     */
    private SubscribeWorker subscribeWorker;
    private String serverUrl;


    @Override public ConnectionState getState() {
        return state;
    }

    @Override public void addMessageListener(MessageListener listener) {
        // The contains check keeps a listener from being called twice for one message.
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    @Override public void removeMessageListener(MessageListener listener) {
        if (listener != null) {
            messageListeners.remove(listener);
        }
    }

    @Override public void addConnectionListener(ConnectionListener listener) {
        getDispatcher().addListener(listener);
    }

    @Override public void removeConnectionListener(ConnectionListener listener) {
        getDispatcher().removeListener(listener);
    }

    @Override public void publish(String topic, int qos, byte[] data, ActionCallback cb) {
        // Delegates with retained set to false, reordering qos and payload to match the full
        // overload.
        publish(topic, data, qos, false, cb);
    }

    private void dispatchMessage(String topic, byte[] data) {
        // Listeners are called one after another on the thread running messageArrived, each with
        // the same payload array.
        for (MessageListener listener : messageListeners) {
            listener.onMessage(topic, data);
        }
    }

    private ConnectionDispatcher getDispatcher() {
        return dispatcher;
    }




    // 开启订阅线程
    private void startSubscribeTask() {
        // A worker that exists but was cancelled is replaced. A live one is kept, so a reconnect
        // that keeps the session does not start a second thread.
        if (subscribeWorker != null && !subscribeWorker.isCancelled()) {
            Log.w(TAG, "subscribe task already started");
            return;
        }
        Log.d(TAG, "start subscribe task");
        subscribeWorker = new SubscribeWorker();
        subscribeWorker.start();
    }

    private void requeueSubscriptions() {
        // Cancel before taking the lock. The interrupt wakes a worker blocked in lock.wait, and
        // the flag makes late batch callbacks from the old session leave the maps alone.
        if (subscribeWorker != null) {
            subscribeWorker.cancel();
            subscribeWorker = null;
        }

        synchronized (lock) {
            // Topics that were in flight or acknowledged all become pending, so the next worker
            // subscribes every known topic again.
            pendingTopics.putAll(subscribingTopics);
            pendingTopics.putAll(subscribedTopics);

            subscribingTopics.clear();
            subscribedTopics.clear();
        }
    }

    private void unsubscribeTopics(String[] topics, final ActionCallback cb) {
        // No request is sent without a connected client. cb gets the error, and the maps, which
        // the caller has already edited, stay as they are.
        if (client == null || !client.isConnected()) {
            if (cb != null) {
                cb.onError("client not connected");
            }
            return;
        }

        try {
            // No action listener is passed, so the onSuccess below means the client accepted the
            // request, not that the broker acknowledged it.
            client.unsubscribe(topics);
            if (cb != null) {
                cb.onSuccess();
            }
            Log.d(TAG, "取消订阅成功：");
        } catch (MqttException e) {
            e.printStackTrace();
            if (cb != null) {
                cb.onError(e.getMessage());
            }
            Log.e(TAG, "取消订阅失败：" + e.getMessage());
        }
    }

    // 订阅多个主题
    private void subscribeTopics(final String[] topics, int[] qos, final ActionCallback cb) {
        if (client == null || !client.isConnected()) {
            if (cb != null) {
                cb.onError("client not connected");
            }
            return;
        }

        try {
            // The whole batch succeeds or fails together through one token, and cb is called once
            // for all topics.
            client.subscribe(topics, qos, null, new IMqttActionListener() {
                @Override public void onSuccess(IMqttToken iMqttToken) {
                    if (cb != null) {
                        cb.onSuccess();
                    }

                    for (String topic  : topics){
                        Log.d(TAG, "订阅成功: " + "serverUrl = " + serverUrl + "     topic = " + topic);
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    if (cb != null) {
                        cb.onError(throwable.getMessage());
                    }
                    Log.e(TAG, "订阅失败: " + throwable.getMessage());
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            // The request could not be issued at all; this is reported to cb the same way as an
            // asynchronous failure.
            if (cb != null) {
                cb.onError(e.getMessage());
            }
        }
    }


    //-----------------在线程内订阅-----------------
    private class SubscribeWorker extends Thread {
        /**
         * Set by cancel on another thread and read in run and in the batch callbacks, hence
         * volatile.
         */
        private volatile boolean cancelled;

        void cancel() {
            cancelled = true;
            // The interrupt makes lock.wait throw so the thread can see the flag and return.
            this.interrupt();
        }

        boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            // Each pass holds lock. It waits while nothing is pending; then, if no batch is in
            // flight, it moves all pending topics into subscribingTopics and sends them as one
            // request. Example: pending {a:1, b:0} with subscribing empty becomes subscribing
            // {a:1, b:0}, and one subscribe call goes out for [a, b] with QoS [1, 0].
            while (!cancelled) {

                synchronized (lock) {
                    if (pendingTopics.isEmpty()) { //为空，则等待加入新的订阅
                        try {
                            Log.d(TAG, "wait subscribe");
                            // wait releases lock, so subscribe, requeueSubscriptions and the batch
                            // callbacks can run; the thread wakes on notify or on the interrupt
                            // from cancel.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Log.d(TAG, "wait subscribe over");

                        if (cancelled) {
                            Log.w(TAG, "subscribe task cancelled");
                            return;
                        }
                    }

                    // Only one batch is in flight at a time; topics added meanwhile stay pending
                    // until subscribingTopics is empty again.
                    if (!pendingTopics.isEmpty() && subscribingTopics.isEmpty()) {
                        subscribingTopics.putAll(pendingTopics);
                        pendingTopics.clear();
                        // keySet and values of the same unchanged HashMap iterate in the same
                        // order, so topics[i] stays paired with qos[i].
                        String[] topics = subscribingTopics.keySet().toArray(new String[0]);
                        Integer[] qos = subscribingTopics.values().toArray(new Integer[0]);
                        // This call is made while holding lock. If the client is not connected,
                        // onError runs at once on this thread, because the lock is reentrant, and
                        // the batch goes straight back to pending.
                        subscribeTopics(topics, MqttUtils.toIntArray(qos), new ActionCallback() {
                            @Override public void onSuccess() {
                                // isCancelled resolves to the worker's own flag, so results
                                // arriving after requeueSubscriptions do not touch the maps
                                // rebuilt for the next session.
                                if (isCancelled()) return;
                                synchronized (lock) {
                                    // The acknowledged batch moves to subscribedTopics, which
                                    // frees the slot for the next batch.
                                    subscribedTopics.putAll(subscribingTopics);
                                    subscribingTopics.clear();
                                }
                            }

                            @Override public void onError(String err) {
                                if (isCancelled()) return;
                                synchronized (lock) {
                                    // The failed batch returns to pending, and notify wakes the
                                    // worker to send it again.
                                    pendingTopics.putAll(subscribingTopics);
                                    subscribingTopics.clear();
                                    lock.notify();
                                }
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Receives client events from Paho and keeps state, listeners and subscriptions in step with
     * them; connect installs a new instance on each new client.
     */
    private class MqttCallbackHandler implements MqttCallbackExtended {

        @Override
        public void connectComplete(boolean reconnect, String URI) {
            Log.d(TAG, "connectComplete reconnect: " + reconnect + ", URI: " + URI);
            // Listeners get onConnected(false) for a fresh connection and onConnected(true) for a
            // reconnect.
            state = reconnect ? ConnectionState.RECONNECTED : ConnectionState.CONNECTED;
            getDispatcher().dispatch(state, "");

            // 非重连或 isCleanSession() 为真时，把所有主题移回待订阅队列
            if (!reconnect || connectOptions.isCleanSession()) {
                // Under a clean session the broker keeps no subscriptions, and a first connection
                // takes the same path, so every known topic is sent again; a reconnect on a kept
                // session leaves subscribedTopics as they are.
                requeueSubscriptions();
            }

            // Starts a worker for the new session, or keeps the current one if it is still live.
            startSubscribeTask();
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Left empty when Paho gives no cause; the dispatcher does not pass err to
            // onDisconnected anyway.
            String err = "";
            if (cause != null) {
                err = cause.getMessage();
                cause.printStackTrace();
            }
            Log.w(TAG, "connectionLost: " + err);
            // The subscribe worker keeps running here; topics are moved back to pending only on
            // the next connectComplete or disconnect.
            state = ConnectionState.DISCONNECTED;
            getDispatcher().dispatch(state, err);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            byte[] payload = message.getPayload();
            // The first two bytes are decoded only for the log line; listeners receive the full
            // payload unchanged, even when it is shorter than two bytes.
            if (payload != null && payload.length >= 2) {
                byte[] data = new byte[2];
                System.arraycopy(payload, 0, data, 0, 2);
                short action = MqttManager.readActionCode(data);
                Log.i(TAG, "mqtt receive: topic=" + topic + " action=" + action);
            } else {
                Log.i(TAG, "mqtt receive: topic=" + topic);
            }

            dispatchMessage(topic, payload);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

        }
    }

    /**
     * Reads bytes[0] as the low byte and bytes[1] as the high byte, so at least two bytes are
     * needed. The 0xff masks stop negative bytes from sign-extending. Example: {0x01, 0x02} gives
     * 0x0201 = 513, and {0x00, 0xFF} gives 0xFF00, which as a short is -256.
     */
    public static short readActionCode(byte[] bytes) {
        int first = bytes[0] & 0xff;
        int second = bytes[1] & 0xff;
        return (short) ((short) first | (second << 8));
    }


    @Override
    public void connect(Context context, MqttConfig config) {
        Log.w(TAG, "Mqtt startConnect()");

        // The application context outlives the caller's activity or service, so the client does
        // not keep that component alive.
        context = context.getApplicationContext();

        // Only CONNECTED and CONNECTING return early. A client in any other state is torn down and
        // replaced below, and with no client every state proceeds.
        if (client != null && (state == ConnectionState.CONNECTED || state == ConnectionState.CONNECTING)) {
            Log.w(TAG, "already been connecting or connected. ignore current connection");
            return;
        }

        // 先close掉原来的连接
        if (client != null) {
            try {
                // Clearing the callback first stops events from the old client from changing state
                // or notifying listeners after it has been replaced.
                client.setCallback((MqttCallback) null);
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            // Releases the old client's Android service resources before the new client is
            // created.
            client.unregisterResources();
        }

        // Set before the attempt starts, so a second connect during the attempt returns early.
        state = ConnectionState.CONNECTING;

        this.serverUrl = config.serverUrl;
        this.client = new MqttAndroidClient(context, serverUrl, config.clientId);
        this.client.setTraceEnabled(true);
        this.client.setCallback(new MqttCallbackHandler());

        this.connectOptions = new MqttConnectOptions();
        this.connectOptions.setCleanSession(config.cleanSession);
        // Automatic reconnect is off, so after connectionLost the connection comes back only if
        // connect is called again.
        this.connectOptions.setAutomaticReconnect(false);
        // This 30 is later replaced by setConnectionTimeout(config.getConnectionTimeout()), so the
        // config's value (at least 10, default 60 seconds) is the one used.
        this.connectOptions.setConnectionTimeout(30);
        this.connectOptions.setKeepAliveInterval(config.getKeepAliveInterval());

        if (config.socketFactory != null) {
            this.connectOptions.setSocketFactory(config.socketFactory);
        }

        this.connectOptions.setUserName(config.userName);

        // A null password leaves the options without one.
        if (config.password != null) {
            this.connectOptions.setPassword(config.password.toCharArray());
        }

        this.connectOptions.setConnectionTimeout(config.getConnectionTimeout());

        try {
            // onSuccess only records CONNECTED and does not dispatch; listeners hear of the
            // connection from connectComplete.
            this.client.connect(connectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "connect url (" + serverUrl + ") onSuccess");
                    state = ConnectionState.CONNECTED;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "startConnect -> connect -> onFailure: " + exception.getMessage());
                    exception.printStackTrace();

                    // 如果已经连接了，则忽略错误
                    if (exception instanceof MqttException) {
                        MqttException paho = (MqttException) exception;
                        // Client is connected
                        if (paho.getReasonCode() == 32100) {
                            // An already-connected client counts as success. The state becomes
                            // CONNECTED, and listeners are told only if it was not CONNECTED
                            // already.
                            if (state != ConnectionState.CONNECTED) {
                                state = ConnectionState.CONNECTED;
                                getDispatcher().dispatch(state, "");
                            }
                            return;
                        }
                        // 如果连接在过程中，则忽略错误
                        if (paho.getReasonCode() == 32110) {
                            // A connect already in progress keeps the state at CONNECTING; the
                            // dispatcher has no case for CONNECTING, so this dispatch reaches no
                            // listener method.
                            if (state != ConnectionState.CONNECTING) {
                                state = ConnectionState.CONNECTING;
                                getDispatcher().dispatch(state, "");
                            }
                            return;
                        }
                    }

                    // Any other failure becomes CONNECT_FAIL, and listeners get onConnectFailed
                    // with the prefixed message.
                    state = ConnectionState.CONNECT_FAIL;
                    getDispatcher().dispatch(state, "connect onFailure: " + exception.getMessage());
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "startConnect -> connect -> exception: " + e.getMessage());
            e.printStackTrace();

            // 如果已经连接了，则不处理
            if (e.getReasonCode() == 32100) {
                // Unlike the asynchronous path, this leaves the state at CONNECTING and notifies
                // no one.
                return;
            }

            state = ConnectionState.CONNECT_FAIL;
            getDispatcher().dispatch(state, "connect exception: " + e.getMessage());
        }
    }

    @Override
    public void subscribe(String topic, int qos, ActionCallback cb) {
        // An invalid QoS throws IllegalArgumentException before any map is touched.
        MqttUtils.validateQos(qos);
        synchronized (lock) {
            // A topic that is already pending, in flight or subscribed is ignored, and cb is never
            // called for it.
            if (pendingTopics.containsKey(topic)
                    || subscribedTopics.containsKey(topic)
                    || subscribingTopics.containsKey(topic)) {
                Log.w(TAG, "topic [" + topic + "] is subscribing or already subscribed, so ignore");
                return;
            }
            // The topic stays in pendingTopics whatever the direct request below returns; later
            // worker passes and requeues work from these maps.
            pendingTopics.put(topic, qos);
        }

        subscribeTopics(new String[]{topic}, new int[]{qos}, cb);
    }

    @Override
    public void subscribe(String[] topics, int[] qos) {
        // Precondition: qos has at least as many entries as topics, and qos[i] belongs to
        // topics[i].
        synchronized (lock) {
            int i = -1;
            for (String topic : topics) {
                // i advances before the duplicate check, so skipping a topic keeps later topics
                // paired with their own QoS. Example: topics [a, b] with qos [0, 2], where a is
                // already subscribed, queues only b with QoS 2.
                i++;
                if (pendingTopics.containsKey(topic)
                        || subscribedTopics.containsKey(topic)
                        || subscribingTopics.containsKey(topic)) {
                    Log.w(TAG, "topic " + topic + " is subscribing or subscribed");
                    continue;
                }
                MqttUtils.validateQos(qos[i]);
                pendingTopics.put(topic, qos[i]);
            }

            if (!pendingTopics.isEmpty()) {
                // Wakes a worker blocked in lock.wait. Unlike the single-topic form, this overload
                // sends nothing itself.
                lock.notify();
            }
        }
    }

    @Override
    public void unsubscribe(String topic, ActionCallback cb) {
        // A null or empty topic returns without calling cb.
        if (TextUtils.isEmpty(topic)) {
            return;
        }

        // The topic is dropped from every map first, so the worker and later requeues leave it out
        // of any new subscribe request even if the unsubscribe below fails.
        synchronized (lock) {
            subscribingTopics.remove(topic);
            pendingTopics.remove(topic);
            subscribedTopics.remove(topic);
        }

        unsubscribeTopics(new String[]{topic}, cb);
    }

    @Override
    public void unsubscribe(String[] topics) {
        if (topics == null || topics.length <= 0) {
            return;
        }

        synchronized (lock) {
            for (String topic : topics) {
                pendingTopics.remove(topic);
                subscribingTopics.remove(topic);
                subscribedTopics.remove(topic);
            }
        }

        // The result is discarded; the topics are already gone from the maps either way.
        unsubscribeTopics(topics, new ActionCallback() {
            @Override public void onSuccess() {}

            @Override public void onError(String err) {}
        });
    }

    @Override
    public void publish(final String topic, final byte[] payload, int qos,
                        boolean retained, final ActionCallback cb) {
        // Nothing is queued for publishing: without a connected client, cb gets an error
        // immediately.
        if (client == null || !client.isConnected()) {
            if (cb != null) {
                cb.onError("not connected");
            }
            return;
        }

        try {
            client.publish(topic, payload, qos, retained, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // The same two-byte action code as messageArrived, logged only after a
                    // successful publish.
                    if (payload != null && payload.length >= 2) {
                        byte[] data = new byte[2];
                        System.arraycopy(payload, 0, data, 0, 2);

                        short action = MqttManager.readActionCode(data);
                        Log.i(TAG, "mqtt publish: topic=" + topic + " action=" + action);
                    } else {
                        Log.i(TAG, "mqtt publish: topic=" + topic);
                    }

                    if (cb != null) {
                        cb.onSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    if (cb != null) {
                        cb.onError("publish failed: " + exception.getMessage());
                    }
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            if (cb != null) {
                cb.onError("publish exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void disconnect() {
        // Topics move back to pending and the worker stops, so the next connect subscribes them
        // all again.
        requeueSubscriptions();

        if (client != null) {
            try {
                // The callback is cleared first, so no event from this client reaches the handler
                // after it is dropped.
                client.setCallback((MqttCallback) null);
                client.disconnect();
            } catch (MqttException e) {
                Log.w(TAG, "disconnect error " + e.getMessage());
                e.printStackTrace();
            }
            client.unregisterResources();
            client = null;
            // The state changes and listeners are notified only when a client existed; with none,
            // disconnect just moves topics back to pending.
            state = ConnectionState.DISCONNECTED;
            getDispatcher().dispatch(state, "");
        }
    }

}
