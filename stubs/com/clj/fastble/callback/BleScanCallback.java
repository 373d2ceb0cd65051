// Stand-in for FastBle 2.3 (com.clj.fastble, not served): a BLE device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Scan events, on the main thread.
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);

    public void onLeScan(BleDevice bleDevice) {
    }
}
