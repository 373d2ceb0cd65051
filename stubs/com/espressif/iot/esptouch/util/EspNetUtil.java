// Stand-in for EspTouch (com.espressif.iot.esptouch, not served): a SmartConfig device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.espressif.iot.esptouch.util;

/**
 * Network helpers.
 */
public class EspNetUtil {
    /** "18:fe:34:a1:b2:c3" (or without colons) to its 6 bytes. */
    public static byte[] parseBssid2bytes(String bssid) {
        String hex = bssid.replace(":", "").replace("-", "");
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
