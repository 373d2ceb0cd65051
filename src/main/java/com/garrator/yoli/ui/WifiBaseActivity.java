/*
 * Adds Wi-Fi checks to BaseActivity. Each of three methods builds a fresh WifiStatus for one
 * condition: the location permission, the system location switch, or the current Wi-Fi link. When
 * its check fails, it sets message to a user-facing string. Callers run them in sequence and copy
 * earlier results into later objects by hand. The WifiManager is fetched from the application
 * context in onCreate, so the connection check needs onCreate to have run first.
 */
package com.garrator.yoli.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garrator.yoli.R;
import com.garrator.yoli.utils.WifiUtils;

import java.net.InetAddress;

public abstract class WifiBaseActivity extends BaseActivity {
    private WifiManager wifiManager;

    /**
     * Plain result holder; each check fills only the fields for its own condition and leaves the
     * others at these defaults.
     */
    protected static class WifiStatus {
        public CharSequence message = null;

        public boolean permissionGranted = false;
        public boolean locationOff = false;

        public boolean wifiConnected = false;
        public boolean is5GHz = false;

        public InetAddress localAddress = null;

        public String ssid = null;
        public byte[] ssidBytes = null;
        public String bssid = null;
    }

    /**
     * Only Android 9 and later query the location switch; on older versions the result always
     * reports location as on. The failure message reuses the permission text.
     */
    protected WifiStatus getLocationState() {
        boolean gpsIsOpen;
        WifiStatus state = new WifiStatus();
        state.locationOff = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = getSystemService(LocationManager.class);
            gpsIsOpen = null != lm && lm.isLocationEnabled();
            if (!gpsIsOpen) {
                state.message = getString(R.string.message_permission);
                return state;
            }
        }
        state.locationOff = false;
        return state;
    }

    protected WifiStatus getPermissionState() {
        WifiStatus state = new WifiStatus();
        state.permissionGranted = false;
        // Below Android 6, permissions are granted at install time, so the check is skipped and
        // reported as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;

            if (!granted) {
                state.message = getString(R.string.message_permission);
                return state;
            }
        }
        state.permissionGranted = true;
        return state;
    }


    protected WifiStatus getWifiConnectionState() {
        WifiStatus state = new WifiStatus();
        state.wifiConnected = false;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Wi-Fi enablement is checked before any connection details are used, even though
        // getConnectionInfo has already run.
        if (!WifiUtils.isWifiEnabled(wifiManager)) {
            state.message = getString(R.string.message_wifi_connection);
            return state;
        }
        String ssid = WifiUtils.getSsid(wifiInfo);
        // An IP of 0 means the connection info carries no address. In that case the address comes
        // from the network interfaces instead and, failing that, from the WifiUtils fallback.
        if (wifiInfo.getIpAddress() != 0) {
            state.localAddress = WifiUtils.intToIp(wifiInfo.getIpAddress());
        } else {
            state.localAddress = WifiUtils.getInterfaceAddress();
            if (state.localAddress == null) {
                state.localAddress = WifiUtils.getFallbackAddress();
            }
        }
        state.wifiConnected = true;
        // An empty message means the connection is usable; only a 5 GHz frequency replaces it with
        // a warning. The frequency can be read only on Android 5 and later, so older versions
        // always report not 5 GHz.
        state.message = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            state.is5GHz = WifiUtils.isFiveGhz(wifiInfo.getFrequency());
        } else {
            state.is5GHz = false;
        }

        if (state.is5GHz) {
            state.message = getString(R.string.message_wifi_frequency);
        }

        state.ssid = ssid;
        // The SSID bytes come from WifiUtils.encodeSsid, given the connection info and the SSID
        // string's default-charset bytes; ssid must be non-null at this point.
        state.ssidBytes = WifiUtils.encodeSsid(wifiInfo, ssid.getBytes());
        state.bssid = wifiInfo.getBSSID();

        return state;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    }
}
