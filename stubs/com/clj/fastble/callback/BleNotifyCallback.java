// Stand-in for FastBle 2.3 (com.clj.fastble, not served): a BLE device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Notification events of one characteristic, on the main thread.
 */
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
