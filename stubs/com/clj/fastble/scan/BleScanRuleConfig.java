// Stand-in for FastBle 2.3 (com.clj.fastble, not served): a BLE device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.clj.fastble.scan;

import java.util.UUID;

/**
 * What a scan looks for (device MAC or names, service UUIDs) and how long it runs.
 */
public class BleScanRuleConfig {
    public static final long DEFAULT_SCAN_TIME = 10000;

    private UUID[] mServiceUuids = null;
    private String[] mDeviceNames = null;
    private String mDeviceMac = null;
    private boolean mAutoConnect = false;
    private boolean mFuzzy = false;
    private long mScanTimeOut = DEFAULT_SCAN_TIME;

    public String[] getDeviceNames() {
        return mDeviceNames;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public boolean isFuzzy() {
        return mFuzzy;
    }

    public static class Builder {
        private UUID[] mServiceUuids = null;
        private String[] mDeviceNames = null;
        private String mDeviceMac = null;
        private boolean mAutoConnect = false;
        private boolean mFuzzy = false;
        private long mTimeOut = DEFAULT_SCAN_TIME;

        public Builder setDeviceMac(String mac) {
            this.mDeviceMac = mac;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.mTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mServiceUuids = mServiceUuids;
            config.mDeviceNames = mDeviceNames;
            config.mDeviceMac = mDeviceMac;
            config.mAutoConnect = mAutoConnect;
            config.mFuzzy = mFuzzy;
            config.mScanTimeOut = mTimeOut;
            return config;
        }
    }
}
