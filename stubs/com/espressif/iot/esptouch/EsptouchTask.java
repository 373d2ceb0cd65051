// Stand-in for EspTouch (com.espressif.iot.esptouch, not served): a SmartConfig device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.espressif.iot.esptouch;

import android.content.Context;

import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A SmartConfig run. There is no radio here: the devices in reach are the stand-in devices a test has
 * added with addStandInDevice (none by default). Each one gets the SSID, BSSID and password and answers
 * through accept(); the run returns the devices that joined, or a single failed (or, after interrupt(),
 * cancelled) result when none did. It does not wait for devices that are not there.
 */
public class EsptouchTask implements IEsptouchTask {
    private static final List<StandInDevice> DEVICES = new CopyOnWriteArrayList<>();

    private final byte[] apSsid;
    private final byte[] apBssid;
    private final byte[] apPassword;
    private volatile boolean interrupted;
    private boolean executed;
    private boolean broadcast = true;
    private IEsptouchListener listener;

    /** Stand-in hook (not in EspTouch): a device in SmartConfig mode within reach. */
    public static class StandInDevice {
        private final String bssid;
        private final InetAddress inetAddress;
        private volatile byte[] lastSsid;
        private volatile byte[] lastBssid;
        private volatile byte[] lastPassword;

        /** bssid: the device's MAC as EspTouch reports it, e.g. "18fe34a1b2c3". */
        public StandInDevice(String bssid, InetAddress inetAddress) {
            this.bssid = bssid;
            this.inetAddress = inetAddress;
        }

        /** Whether the device joins the access point with these credentials; by default it always does. */
        public boolean accept(byte[] apSsid, byte[] apBssid, byte[] apPassword) {
            return true;
        }

        public String getBssid() {
            return bssid;
        }

        public InetAddress getInetAddress() {
            return inetAddress;
        }

        /** The SSID this device received last (null before any run). */
        public byte[] getLastSsid() {
            return lastSsid;
        }

        public byte[] getLastPassword() {
            return lastPassword;
        }
    }

    /** Stand-in hook (not in EspTouch). */
    public static void addStandInDevice(StandInDevice device) {
        DEVICES.add(device);
    }

    /** Stand-in hook (not in EspTouch). */
    public static void clearStandInDevices() {
        DEVICES.clear();
    }

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        this(ByteUtil.getBytesByString(apSsid), EspNetUtil.parseBssid2bytes(apBssid),
                apPassword == null ? null : ByteUtil.getBytesByString(apPassword), context);
    }

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        if (context == null) throw new NullPointerException("Context is null");
        if (apSsid == null || apSsid.length == 0) throw new NullPointerException("SSID can't be empty");
        if (apBssid == null || apBssid.length != 6) throw new NullPointerException("BSSID is empty or length is not 6");
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword == null ? new byte[0] : apPassword;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public boolean isCancelled() {
        return interrupted;
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        return executeForResults(1).get(0);
    }

    /** Runs on the calling thread; expectTaskResultCount <= 0 means as many devices as answer. */
    @Override
    public synchronized List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
        if (executed) throw new IllegalStateException("the Esptouch task could be executed only once");
        executed = true;
        List<IEsptouchResult> results = new ArrayList<>();
        for (StandInDevice d : DEVICES) {
            if (interrupted) break;
            if (expectTaskResultCount > 0 && results.size() >= expectTaskResultCount) break;
            d.lastSsid = apSsid.clone();
            d.lastBssid = apBssid.clone();
            d.lastPassword = apPassword.clone();
            if (d.accept(apSsid, apBssid, apPassword)) {
                EsptouchResult r = new EsptouchResult(true, d.getBssid(), d.getInetAddress());
                results.add(r);
                if (listener != null) listener.onEsptouchResultAdded(r);
            }
        }
        if (results.isEmpty()) {
            EsptouchResult failed = new EsptouchResult(false, null, null);
            failed.setIsCancelled(interrupted);
            results.add(failed);
        }
        return Collections.unmodifiableList(results);
    }
}
