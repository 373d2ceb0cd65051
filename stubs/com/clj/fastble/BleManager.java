// Stand-in for FastBle 2.3 (com.clj.fastble, not served): a BLE device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The BLE central. There is no radio here: a scan finds only the stand-in devices a test has added with
 * addStandInDevice (none by default, so the scan finishes with an empty list and connecting fails);
 * a connected stand-in device takes writes through its StandInPeripheral, whose answer arrives at the
 * device's notify callbacks. All callbacks run on the main thread, as in FastBle.
 */
public class BleManager {
    private static final String TAG = "FastBle";
    public static final int DEFAULT_SCAN_TIME = 10000;
    private static final int DEFAULT_WRITE_DATA_SPLIT_COUNT = 20;

    private static final BleManager INSTANCE = new BleManager();

    /** Stand-in hook (not in FastBle): the device on the other side of a write. */
    public interface StandInPeripheral {
        /** Gets the whole written data; returns the bytes the device notifies back, or null for none. */
        byte[] onWrite(String serviceUuid, String characteristicUuid, byte[] data);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Application context;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig();
    private boolean enableLog;
    private int reConnectCount = 0;
    private int splitWriteNum = DEFAULT_WRITE_DATA_SPLIT_COUNT;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    private final Map<String, BleDevice> standInDevices = new LinkedHashMap<>();
    private final Map<String, StandInPeripheral> peripherals = new LinkedHashMap<>();
    private final Map<String, BleGattCallback> connected = new LinkedHashMap<>();
    private final Map<String, List<BleNotifyCallback>> notifyCallbacks = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public Context getContext() {
        return context;
    }

    public BleManager enableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    public BleManager setReConnectCount(int count) {
        reConnectCount = Math.max(0, Math.min(count, 10));
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time <= 0 ? 100 : time;
        return this;
    }

    public BleManager setOperateTimeout(int count) {
        operateTimeout = count;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    // ---------------------------------------------------------------- stand-in hooks (not in FastBle)

    /** Puts a device in reach; scans find it and it answers writes through peripheral. */
    public synchronized void addStandInDevice(BleDevice device, StandInPeripheral peripheral) {
        standInDevices.put(device.getMac(), device);
        peripherals.put(device.getMac(), peripheral);
    }

    /** Takes every stand-in device out of reach (connected ones are disconnected without callbacks). */
    public synchronized void removeStandInDevices() {
        standInDevices.clear();
        peripherals.clear();
        connected.clear();
        notifyCallbacks.clear();
    }

    // ---------------------------------------------------------------- central

    /** Scans: onScanStarted, onScanning/onLeScan for each stand-in device that fits the rule, onScanFinished. */
    public synchronized void scan(final BleScanCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleScanCallback can not be Null!");
        final List<BleDevice> found = new ArrayList<>();
        for (BleDevice d : standInDevices.values()) {
            if (matches(d)) found.add(d);
        }
        log("scan: " + found.size() + " device(s)");
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
                for (BleDevice d : found) {
                    callback.onLeScan(d);
                    callback.onScanning(d);
                }
                callback.onScanFinished(found);
            }
        });
    }

    private boolean matches(BleDevice d) {
        String mac = scanRuleConfig.getDeviceMac();
        if (mac != null && mac.length() > 0 && !mac.equalsIgnoreCase(d.getMac())) return false;
        String[] names = scanRuleConfig.getDeviceNames();
        if (names != null && names.length > 0) {
            String name = d.getName() == null ? "" : d.getName();
            for (String n : names) {
                if (scanRuleConfig.isFuzzy() ? name.contains(n) : name.equals(n)) return true;
            }
            return false;
        }
        return true;
    }

    /** Connects: onStartConnect, then onConnectSuccess for a stand-in device in reach, else onConnectFail. */
    public synchronized BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleGattCallback can not be Null!");
        final boolean reachable = bleDevice != null && standInDevices.containsKey(bleDevice.getMac());
        if (reachable) connected.put(bleDevice.getMac(), callback);
        log("connect " + (bleDevice == null ? null : bleDevice.getMac()) + ": " + reachable);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
                if (reachable) {
                    callback.onConnectSuccess(bleDevice, null, BluetoothGatt.GATT_SUCCESS);
                } else {
                    callback.onConnectFail(bleDevice, new OtherException("device not found"));
                }
            }
        });
        return null;
    }

    /** Enables notifications of a characteristic of a connected device. */
    public synchronized void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, final BleNotifyCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        final boolean ok = isConnected(bleDevice);
        if (ok) {
            List<BleNotifyCallback> list = notifyCallbacks.get(bleDevice.getMac());
            if (list == null) {
                list = new ArrayList<>();
                notifyCallbacks.put(bleDevice.getMac(), list);
            }
            list.add(callback);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) callback.onNotifySuccess();
                else callback.onNotifyFailure(new OtherException("This device not connect!"));
            }
        });
    }

    /**
     * Writes data to a connected device in packets of the split size (onWriteSuccess per packet); the device
     * then answers through its StandInPeripheral and the answer goes to its notify callbacks.
     */
    public synchronized void write(final BleDevice bleDevice, final String uuid_service, final String uuid_write,
                                   final byte[] data, final BleWriteCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        if (data == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new OtherException("data is Null!"));
                }
            });
            return;
        }
        if (!isConnected(bleDevice)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new OtherException("This device not connect!"));
                }
            });
            return;
        }
        final List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += splitWriteNum) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + splitWriteNum)));
        }
        final String mac = bleDevice.getMac();
        final StandInPeripheral peripheral = peripherals.get(mac);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < packets.size(); i++) {
                    callback.onWriteSuccess(i + 1, packets.size(), packets.get(i));
                }
                byte[] reply = peripheral == null ? null : peripheral.onWrite(uuid_service, uuid_write, data);
                if (reply != null) deliverNotify(mac, reply);
            }
        });
    }

    private synchronized void deliverNotify(String mac, final byte[] data) {
        List<BleNotifyCallback> list = notifyCallbacks.get(mac);
        if (list == null) return;
        for (final BleNotifyCallback cb : new ArrayList<>(list)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onCharacteristicChanged(data);
                }
            });
        }
    }

    public synchronized boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && connected.containsKey(bleDevice.getMac());
    }

    /** Disconnects; the connect callback gets onDisConnected(true, ...). */
    public synchronized void disconnect(final BleDevice bleDevice) {
        if (bleDevice == null) return;
        final BleGattCallback callback = connected.remove(bleDevice.getMac());
        notifyCallbacks.remove(bleDevice.getMac());
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisConnected(true, bleDevice, null, 0);
                }
            });
        }
    }

    public synchronized void disconnectAllDevice() {
        for (BleDevice d : new ArrayList<>(standInDevices.values())) disconnect(d);
    }

    public void destroy() {
        disconnectAllDevice();
    }

    private void log(String msg) {
        if (enableLog) Log.i(TAG, msg);
    }
}
