/*
 * Keeps one process-wide MQTT client connected over SSL. connect() builds the client and its
 * connection, and subscribe, unsubscribe, publish and isConnected all use those fields, so
 * connect() must run first or they throw NullPointerException. Each incoming message is logged,
 * handed to every registered MessageListener through dispatchMessage, and only then acknowledged.
 * The results of subscribe, unsubscribe and publish are reported through the optional callback's
 * onSuccess or onError, and a null callback is skipped.
 */
package com.garrator.yoli;

import com.c.a.e.a_2;
import com.garrator.yoli.utils.ByteUtils;

import h.c.a.l;
import h.c.c.b.b_2;
import h.c.c.b.c_2;
import h.c.c.b.f_2;
import h.c.c.b.g_2;
import h.c.c.b.m;

import java.net.URI;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class MQTTManager {

    private static final String TAG = "MQTTManager";

    /**
     * Created lazily by getInstance, whose synchronized modifier keeps two threads from each
     * building one.
     */
    private static MQTTManager instance;

    private MQTTManager() {
    }

    public static synchronized MQTTManager getInstance() {
        if (instance == null) {
            instance = new MQTTManager();
        }
        return instance;
    }

    private g_2 mqttClient;
    private c_2 mqttConnection;

    public boolean isConnected() {
        // Reads the state through mqttClient, which stays null until connect() has run.
        return mqttClient.c().d();
    }

    public void connect() {
        // Each call replaces both client fields, so whatever an earlier call built is no longer
        // reachable from here.
        mqttClient = new g_2();
        mqttClient.a(URI.create("ssl://mqtt.broker.example:8883"));
        // The client id is "MQTTClient" plus the first 13 characters (10 + 3) of the decimal
        // product of the clock and a random int. The long product can wrap and may be negative,
        // which adds a leading minus. Example: 1700000000000 × 5 gives "8500000000000", so the id
        // is "MQTTClient8500000000000". A product with fewer than 13 characters, such as 0 when
        // nextInt returns 0, makes substring throw StringIndexOutOfBoundsException.
        mqttClient.a("MQTTClient" + String.valueOf(System.currentTimeMillis() * new Random().nextInt()).substring(0, "MQTTClient".length() + 3));
        mqttClient.a(true);
        mqttConnection = mqttClient.b();
        mqttConnection.a(new b_2<Void>() {
            @Override
            public void c(Void value) {
                a_2.c(TAG, "mqtt connect success, host: ssl://mqtt.broker.example:8883");
            }

            @Override
            public void a(Throwable value) {
                a_2.b(TAG, "mqtt connect failure, err: " + value.toString());
            }
        });
        mqttConnection.a(new f_2() {
            @Override
            public void a() {
                a_2.c(TAG, "mqtt connected");
            }

            @Override
            public void b() {
                a_2.e(TAG, "mqtt disconnected");
            }

            @Override
            public void a(l topic, h.c.a.c_2 payload, Runnable ack) {
                byte[] data = payload.r();
                // When the payload has at least two bytes, they are read with
                // ByteUtils.readShortLE only to log an action number. Shorter or null payloads are
                // logged by topic alone and are still dispatched.
                if (data != null && data.length >= 2) {
                    byte[] bArr = new byte[2];
                    System.arraycopy(data, 0, bArr, 0, 2);
                    short action = ByteUtils.readShortLE(bArr);
                    a_2.c(TAG, "mqtt receive: topic=" + topic + " action=" + action);
                } else {
                    a_2.c(TAG, "mqtt receive: topic=" + topic);
                }
                // Listeners run on this calling thread before ack.run(), so a listener that throws
                // keeps the acknowledgement from being reached.
                dispatchMessage(topic.w().toString(), data);
                ack.run();
            }

            @Override
            public void a(Throwable throwable) {
                a_2.b(TAG, "mqtt onfailure: " + throwable.toString());
            }
        });
    }

    public void subscribe(String topic, com.l.a.f_2 callback) {
        m[] mss = {new m(topic, h.c.c.b.l.AT_MOST_ONCE)};
        mqttConnection.a(mss, new b_2<byte[]>() {
            @Override
            public void c(byte[] value) {
                a_2.c(TAG, "mqtt subscribe success, topic: " + topic);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void a(Throwable value) {
                a_2.b(TAG, "mqtt subscribe failure, err: " + value.toString());
                if (callback != null) {
                    callback.onError(value.getMessage());
                }
            }
        });
    }

    public void unsubscribe(String topic, com.l.a.f_2 callback) {
        l[] strings = {new l(topic)};
        mqttConnection.a(strings, new b_2<Void>() {
            @Override
            public void c(Void value) {
                a_2.c(TAG, "mqtt unsubscribe success, topic: " + topic);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void a(Throwable value) {
                a_2.b(TAG, "mqtt unsubscribe failure, err: " + value.toString());
                if (callback != null) {
                    callback.onError(value.getMessage());
                }
            }
        });
    }

    public void publish(String topic, byte[] payload, com.l.a.f_2 callback) {
        mqttConnection.a(topic, payload, h.c.c.b.l.AT_MOST_ONCE, false, new b_2<Void>() {
            @Override
            public void c(Void value) {
                // Logging the action needs payload to hold at least two bytes. A shorter payload
                // makes arraycopy throw here, before callback hears of the success.
                byte[] bArr = new byte[2];
                System.arraycopy(payload, 0, bArr, 0, 2);
                short action = ByteUtils.readShortLE(bArr);
                a_2.c(TAG, "mqtt send: topic=" + topic + " action=" + action);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void a(Throwable value) {
                a_2.b(TAG, "mqtt send error:" + value.toString());
                if (callback != null) {
                    callback.onError(value.getMessage());
                }
            }
        });
    }

    private void dispatchMessage(String topic, byte[] payload) {
        // The loop iterates over a snapshot, so listeners may be added or removed from any thread,
        // including from inside onMessage.
        for (MessageListener listener : listeners) {
            listener.onMessage(topic, payload);
        }
    }

    /**
     * Every add or remove copies the backing array, which suits rare listener changes and frequent
     * dispatch.
     */
    private List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so the contains check and the add happen together. This keeps each listener
     * (compared by equals) in the list at most once, and null is ignored.
     */
    public synchronized void addListener(MessageListener messageListener) {
        if (messageListener != null && !listeners.contains(messageListener)) {
            listeners.add(messageListener);
        }
    }

    /**
     * Removal is a single list operation, and removing a listener that is not present does
     * nothing.
     */
    public void removeListener(MessageListener messageListener) {
        if (messageListener != null) {
            listeners.remove(messageListener);
        }
    }

    public interface MessageListener {
        void onMessage(String topic, byte[] message);
    }

}
