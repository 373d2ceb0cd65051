// Stand-in for EspTouch (com.espressif.iot.esptouch, not served): a SmartConfig device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * Outcome for one device: success, its BSSID and address, or a cancelled run.
 */
public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
