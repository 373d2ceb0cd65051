// Stand-in for FastBle 2.3 (com.clj.fastble, not served): a BLE device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A found device: name, MAC address, signal strength. The stand-in constructor (name, mac, rssi) makes
 * a device without an Android BluetoothDevice, for BleManager.addStandInDevice.
 */
public class BleDevice {
    private BluetoothDevice mDevice;
    private String name;
    private String mac;
    private byte[] mScanRecord;
    private int mRssi;
    private long mTimestampNanos;

    public BleDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        mDevice = device;
        mScanRecord = scanRecord;
        mRssi = rssi;
        mTimestampNanos = timestampNanos;
    }

    /** Stand-in device (not in FastBle). */
    public BleDevice(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.mRssi = rssi;
    }

    public String getName() {
        if (mDevice != null) return mDevice.getName();
        return name;
    }

    public String getMac() {
        if (mDevice != null) return mDevice.getAddress();
        return mac;
    }

    public String getKey() {
        return getName() + getMac();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }
}
