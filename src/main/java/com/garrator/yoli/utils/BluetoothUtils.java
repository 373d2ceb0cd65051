package com.garrator.yoli.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtils {

    /**
     * False when the device has no Bluetooth adapter.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
