/*
 * Checks the MQTT path end to end: the app's MqttManager singleton, the client library's own
 * MqttManager and TimeoutMonitor, the local broker from Stands, and a sensor publishing on topics
 * built from its barcode. Received messages are collected in heard as "topic payload" strings.
 * Action results go to a done list as "name ok" or "name error", so each test waits on those
 * strings with Stands.until. The reconnect delay and the monitor's timeouts are moved with advance
 * on the main looper, while broker traffic is waited for in real time.
 */
package com.garrator.yoli;

import android.content.Context;
import android.os.Looper;

import com.garrator.yoli.sensor.BedSensor;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.utils.TabFactory;
import com.valradex.client.ActionCallback;
import com.valradex.client.ConnectionState;
import com.valradex.client.MessageListener;
import com.valradex.client.MqttConfig;
import com.valradex.client.TimeoutListener;
import com.valradex.client.TimeoutMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Live data over MQTT (the app session MqttManager, the client library over Paho, the broker, the sensor). */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {
    /**
     * Synchronized, so additions from the listener and the test's toString polling do not
     * interleave.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each payload is decoded as UTF-8 and prefixed with its topic, so one contains() on
     * heard.toString() can check both at once.
     */
    private final MessageListener listener = (topic, payload) -> heard.add(topic + " " + new String(payload, StandardCharsets.UTF_8));
    /**
     * Activities opened by a test, paused, stopped and destroyed in out().
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private BedSensor sensor;

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    /** Also the services' binders: a reconnect of an earlier test's session may come due while this one runs. */
    @Before
    public void in() {
        TabFactory.clearTabs();
        Stands.hostServices();
    }

    @After
    public void out() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        if (sensor != null) sensor.stop();
        // Ends the signed-in session, so the next test signs in from scratch.
        YoliApplication.getInstance().logout();
    }

    @Test
    public void appSessionHearsTheSensorAndGetsItsReply() throws Exception {
        sensor = sensor("01T2LIVE0001");
        // signed in, the session computes its credentials from the user (Home connects it)
        ActivityController<MainActivity> main = Stands.signIn("13700000321", "secret12", null);
        opened.add(main);
        MqttManager mqtt = MqttManager.getInstance();
        // The session must report connected before the listener is added and the subscriptions are
        // made.
        Stands.until("connected", mqtt::isConnected);
        mqtt.addMessageListener(listener);
        String realtime = topic(R.string.mqtt_real_time_info), result = topic(R.string.mqtt_device_control_result);
        List<String> done = Collections.synchronizedList(new ArrayList<String>());
        mqtt.subscribe(realtime, callback(done, "realtime"));
        mqtt.subscribe(result, callback(done, "result"));
        // Both subscriptions must be confirmed before the sensor publishes; otherwise the reading
        // could arrive before anyone listens.
        Stands.until("subscribed", () -> done.contains("realtime ok") && done.contains("result ok"));

        sensor.setVitals(15.5f, 60f, 1.2f, 0, 0, 1);
        sensor.publishNow();
        // Matches only the leading fields: online 0 and the two rates as floats, for example 60f
        // becomes 60.0.
        Stands.until("the vitals", () -> heard.toString().contains(realtime + " {\"online\":0,\"breath_rate\":15.5,\"heartbeat_rate\":60.0"));

        // The command goes out on the cmd topic; the sensor answers on the result topic, echoing
        // type, status and musicId.
        mqtt.publish(topic(R.string.mqtt_device_control_cmd),
                "{\"type\":\"cmd_music_status_change\",\"status\":1,\"musicId\":3,\"duration\":20,\"volume\":40}".getBytes(StandardCharsets.UTF_8),
                callback(done, "publish"));
        Stands.until("the reply", () -> heard.toString().contains(result + " {\"type\":\"cmd_music_status_change\",\"status\":1,\"musicId\":3"));
        assertTrue(done.contains("publish ok"));
    }

    @Test
    public void appSessionReconnectsTenSecondsAfterAFailure() throws Exception {
        // The real broker URL is saved so it can be restored before the reconnect and in finally.
        String broker = System.getProperty("yoli.mqtt");
        List<Boolean> changes = Collections.synchronizedList(new ArrayList<Boolean>());
        MqttManager mqtt = MqttManager.getInstance();
        mqtt.setConnectionListener(changes::add);
        try {
            // connect() reads the URL from this property, so pointing it at a port with nothing
            // listening makes the attempt fail.
            System.setProperty("yoli.mqtt", "tcp://127.0.0.1:" + closedPort());
            mqtt.connect();
            Stands.until("the failure", () -> changes.contains(false));
            System.setProperty("yoli.mqtt", broker);
            // Looper time after the failure: at 9 s no reconnect has happened, and at 10 s it
            // does, this time against the real broker set back above.
            advance(9);
            Stands.idleFor(300);
            assertFalse(changes.contains(true));
            advance(1);
            Stands.until("the reconnect", () -> changes.contains(true));
            assertTrue(mqtt.isConnected());
        } finally {
            // Restoring the property and dropping the listener keeps later tests on the real
            // broker and stops the singleton from writing into this test's list.
            System.setProperty("yoli.mqtt", broker);
            mqtt.setConnectionListener(null);
        }
    }

    @Test
    public void clientSubscribesQueuedTopicsOnEveryConnect() throws Exception {
        sensor = sensor("01T2LIVE0003");
        String realtime = topic(R.string.mqtt_real_time_info);
        com.valradex.client.MqttManager client = new com.valradex.client.MqttManager();
        List<String> done = Collections.synchronizedList(new ArrayList<String>());
        // not connected: publish and unsubscribe say so; a subscription waits for the connection
        client.publish(realtime, 0, new byte[]{1}, callback(done, "publish"));
        client.unsubscribe("some/topic", callback(done, "unsubscribe"));
        // The two calls report different texts: "not connected" for publish and "client not
        // connected" for unsubscribe.
        assertEquals(java.util.Arrays.asList("publish not connected", "unsubscribe client not connected"), done);
        // Made while disconnected, the subscription is kept and sent on the next connect.
        client.subscribe(new String[]{realtime}, new int[]{0});
        client.addMessageListener(listener);

        MqttConfig config = new MqttConfig();
        config.serverUrl = System.getProperty("yoli.mqtt");
        // With a clean session the broker keeps no subscription between connections, so hearing
        // the topic in the second round shows that the client subscribed again by itself.
        config.cleanSession = true;
        for (String round : new String[]{"first", "again"}) {
            config.clientId = "t2_" + System.nanoTime(); // a new id each time, as the app's session does
            client.connect(RuntimeEnvironment.getApplication(), config);
            Stands.until("connected " + round, () -> client.getState() == ConnectionState.CONNECTED);
            heard.clear();
            publishUntilHeard(realtime);
            client.disconnect();
            // The state is checked right after disconnect(), so the change to DISCONNECTED has to
            // be immediate.
            assertEquals(ConnectionState.DISCONNECTED, client.getState());
        }

        // the first two bytes of a payload are an action code, little-endian
        assertEquals(0x1234, com.valradex.client.MqttManager.readActionCode(new byte[]{0x34, 0x12}));
        // Bytes 0x00, 0x80 give 0x8000, which is read as a signed 16-bit value: -32768.
        assertEquals(-32768, com.valradex.client.MqttManager.readActionCode(new byte[]{0x00, (byte) 0x80}));
    }

    @Test
    public void timeoutMonitorReportsATimeoutOrTheCompletion() {
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        TimeoutMonitor monitor = new TimeoutMonitor();
        monitor.setListener(new TimeoutListener() {
            @Override
            public void onTimeout(String id, Object payload) {
                events.add("timeout " + id + " " + payload);
            }

            @Override
            public void onComplete(String id, Object result, Object payload) {
                events.add("complete " + id + " " + result + " " + payload);
            }
        });
        // nothing arrives: the timeout after 15 s, with the payload first scheduled under that id
        monitor.schedule("20010", "topic-a", 15000);
        // A second schedule under a pending id changes neither the delay nor the payload, as the
        // empty list at 14 s and the topic-a timeout at 15 s show.
        monitor.schedule("20010", "topic-b", 1000);
        advance(14);
        Stands.idleFor(200);
        assertTrue(events.isEmpty());
        advance(1);
        Stands.until("the timeout", () -> events.contains("timeout 20010 topic-a"));

        // the reply arrives: the completion, and no timeout later
        monitor.schedule("20011", "topic-c", 15000);
        // Completing before the deadline reports the given result together with the payload that
        // was scheduled.
        monitor.complete("20011", "reply");
        Stands.until("the completion", () -> events.contains("complete 20011 reply topic-c"));
        Stands.idleFor(200);
        advance(15);
        Stands.idleFor(200);
        // One timeout and one completion: the completed id raised no timeout after its 15 s.
        assertEquals(2, events.size());

        // cancelled: nothing at all
        monitor.schedule("20012", "topic-d", 1000);
        // cancelAll drops pending entries without calling either listener method.
        monitor.cancelAll();
        advance(2);
        Stands.idleFor(200);
        assertEquals(2, events.size());
    }

    // ---- helpers ----

    private BedSensor sensor(String barcode) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new BedSensor(Stands.broker.getServerUrl(), barcode, app.getString(R.string.mqtt_real_time_info),
                app.getString(R.string.mqtt_device_control_cmd), app.getString(R.string.mqtt_device_control_result)).connect();
    }

    private String topic(int format) {
        // Uses the sensor field, so a test must create the sensor before building topics.
        return RuntimeEnvironment.getApplication().getString(format, sensor.getBarcode());
    }

    private void publishUntilHeard(String topic) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Publishing repeats every 200 ms until the topic appears in heard, since one message can
        // be lost before the subscription is active.
        while (!heard.toString().contains(topic)) {
            assertTrue("timed out waiting for " + topic, System.currentTimeMillis() < end);
            sensor.publishNow();
            Stands.idleFor(200);
        }
    }

    private static ActionCallback callback(List<String> done, String name) {
        return new ActionCallback() {
            @Override
            public void onSuccess() {
                done.add(name + " ok");
            }

            @Override
            public void onError(String err) {
                // The library's error text is appended after the name, giving entries such as
                // "publish not connected".
                done.add(name + " " + err);
            }
        };
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int closedPort() throws Exception {
        // Port 0 makes the system pick a free port; the socket closes on leaving try, so nothing
        // is listening on the returned port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
