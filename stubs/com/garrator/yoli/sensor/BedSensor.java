// Stand-in for the bed-side sleep sensor (a device): connects to the MQTT broker with Paho (served), publishes live vitals on its real-time topic and answers the device-control topic.
package com.garrator.yoli.sensor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The sensor of one barcode. Topics are the app's formats (R.string.mqtt_real_time_info,
 * mqtt_device_control_cmd, mqtt_device_control_result) with the barcode put in by String.format.
 * <ul>
 * <li>Vitals: a JSON object {online, breath_rate, heartbeat_rate, distance, status, action, exist_person}
 * (the fields of bean/DeviceInfoBean) on the real-time topic, every second after startPublishing() or once
 * per publishNow(). online 0 carries vitals, 1 means updating, -1 offline. Unless setVitals() fixed them, a
 * resting sleeper is simulated: breath 13.5-16.5 /min and heart rate 58-66 /min slowly varying, distance
 * 1.20 m, status 0 (asleep), action 0 (still), exist_person 1.</li>
 * <li>Control: on the command topic it takes {type:"cmd_music_status_get"} and
 * {type:"cmd_music_status_change", status, musicId, duration, volume} (fields left out stay as they are) and
 * answers on the result topic with {type, status, musicId, duration, volume}. While playing with a duration
 * (minutes), the music stops after that time (or at endMusicNow()) with {type:"msg_music_status_end", ...}.</li>
 * </ul>
 */
public class BedSensor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String serverUri;
    private final String barcode;
    private final String realTimeTopic;
    private final String commandTopic;
    private final String resultTopic;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "bed-sensor");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<String> commands = new ArrayList<>();
    private MqttClient client;
    private ScheduledFuture<?> publishing;
    private ScheduledFuture<?> musicEnd;
    private long tick;

    private int online = 0;
    private boolean fixedVitals;
    private float breathRate;
    private float heartRate;
    private float distance = 1.2f;
    private int status = 0;
    private int action = 0;
    private int existPerson = 1;

    private int musicStatus = 0;
    private int musicId = 1;
    private int musicDuration = 30;
    private int volume = 50;

    public BedSensor(String serverUri, String barcode, String realTimeTopicFormat, String commandTopicFormat,
                     String resultTopicFormat) {
        this.serverUri = serverUri;
        this.barcode = barcode;
        this.realTimeTopic = String.format(realTimeTopicFormat, barcode);
        this.commandTopic = String.format(commandTopicFormat, barcode);
        this.resultTopic = String.format(resultTopicFormat, barcode);
    }

    public String getBarcode() {
        return barcode;
    }

    /** Connects and listens on the command topic. */
    public synchronized BedSensor connect() throws MqttException {
        if (client != null && client.isConnected()) return this;
        client = new MqttClient(serverUri, "sensor_" + barcode + "_" + System.nanoTime(), new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                final String payload = new String(message.getPayload(), UTF8);
                // answered on the sensor's own thread: a blocking publish inside Paho's callback can stall it
                timer.execute(new Runnable() {
                    @Override
                    public void run() {
                        onCommand(payload);
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName("sensor_" + barcode);
        options.setPassword("sensor".toCharArray());
        options.setConnectionTimeout(10);
        client.connect(options);
        client.subscribe(commandTopic, 0);
        return this;
    }

    /** Publishes the vitals every periodMillis (1000 for the real device) until stopPublishing(). */
    public synchronized void startPublishing(long periodMillis) {
        stopPublishing();
        publishing = timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    publishNow();
                } catch (MqttException e) {
                    // not connected (yet): the next tick tries again
                }
            }
        }, 0, periodMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopPublishing() {
        if (publishing != null) publishing.cancel(false);
        publishing = null;
    }

    /** Publishes the current vitals once. */
    public void publishNow() throws MqttException {
        JsonObject json;
        synchronized (this) {
            tick++;
            if (!fixedVitals) {
                breathRate = Math.round((15f + 1.5f * (float) Math.sin(tick / 10.0)) * 10f) / 10f;
                heartRate = Math.round((62f + 4f * (float) Math.sin(tick / 7.0)) * 10f) / 10f;
            }
            json = new JsonObject();
            json.addProperty("online", online);
            json.addProperty("breath_rate", breathRate);
            json.addProperty("heartbeat_rate", heartRate);
            json.addProperty("distance", distance);
            json.addProperty("status", status);
            json.addProperty("action", action);
            json.addProperty("exist_person", existPerson);
        }
        publish(realTimeTopic, json);
    }

    /** Fixes the vitals sent from now on. */
    public synchronized void setVitals(float breathRate, float heartRate, float distance, int status, int action, int existPerson) {
        this.fixedVitals = true;
        this.breathRate = breathRate;
        this.heartRate = heartRate;
        this.distance = distance;
        this.status = status;
        this.action = action;
        this.existPerson = existPerson;
    }

    /** 0 carries vitals, 1 updating, -1 offline. */
    public synchronized void setOnline(int online) {
        this.online = online;
    }

    public synchronized int getMusicStatus() {
        return musicStatus;
    }

    public synchronized int getMusicId() {
        return musicId;
    }

    public synchronized int getMusicDuration() {
        return musicDuration;
    }

    public synchronized int getVolume() {
        return volume;
    }

    /** The command payloads received so far. */
    public synchronized List<String> getReceivedCommands() {
        return new ArrayList<>(commands);
    }

    /** The playing music ends now (msg_music_status_end). */
    public void endMusicNow() throws MqttException {
        synchronized (this) {
            if (musicEnd != null) musicEnd.cancel(false);
            musicEnd = null;
            musicStatus = 0;
        }
        publish(resultTopic, musicState("msg_music_status_end"));
    }

    private void onCommand(String payload) {
        JsonObject cmd;
        try {
            cmd = new JsonParser().parse(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = cmd.has("type") && !cmd.get("type").isJsonNull() ? cmd.get("type").getAsString() : "";
        JsonObject answer;
        synchronized (this) {
            commands.add(payload);
            if ("cmd_music_status_get".equals(type)) {
                answer = musicState(type);
            } else if ("cmd_music_status_change".equals(type)) {
                if (has(cmd, "status")) musicStatus = cmd.get("status").getAsInt();
                if (has(cmd, "musicId")) musicId = cmd.get("musicId").getAsInt();
                if (has(cmd, "duration")) musicDuration = cmd.get("duration").getAsInt();
                if (has(cmd, "volume")) volume = cmd.get("volume").getAsInt();
                if (musicEnd != null) musicEnd.cancel(false);
                musicEnd = null;
                if (musicStatus == 1 && musicDuration > 0) {
                    musicEnd = timer.schedule(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                endMusicNow();
                            } catch (MqttException e) {
                                // disconnected: the device just stops
                            }
                        }
                    }, musicDuration, TimeUnit.MINUTES);
                }
                answer = musicState(type);
            } else {
                return;
            }
        }
        try {
            publish(resultTopic, answer);
        } catch (MqttException e) {
            // disconnected: no answer
        }
    }

    private static boolean has(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull();
    }

    private JsonObject musicState(String type) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("status", musicStatus);
        json.addProperty("musicId", musicId);
        json.addProperty("duration", musicDuration);
        json.addProperty("volume", volume);
        return json;
    }

    private void publish(String topic, JsonObject json) throws MqttException {
        MqttClient c;
        synchronized (this) {
            c = client;
        }
        if (c == null || !c.isConnected()) throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        MqttMessage message = new MqttMessage(json.toString().getBytes(UTF8));
        message.setQos(0);
        c.publish(topic, message);
    }

    /** Stops publishing and timers and disconnects. */
    public void stop() {
        MqttClient c;
        synchronized (this) {
            stopPublishing();
            if (musicEnd != null) musicEnd.cancel(false);
            musicEnd = null;
            c = client;
            client = null;
        }
        timer.shutdownNow();
        if (c != null) {
            try {
                if (c.isConnected()) c.disconnect();
                c.close();
            } catch (MqttException e) {
                // already gone
            }
        }
    }
}
