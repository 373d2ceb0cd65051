// Stand-in for EspTouch (com.espressif.iot.esptouch, not served): a SmartConfig device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * A result of EsptouchTask.
 */
public class EsptouchResult implements IEsptouchResult {
    private final boolean isSuc;
    private final String bssid;
    private final InetAddress inetAddress;
    private boolean isCancelled;

    public EsptouchResult(boolean isSuc, String bssid, InetAddress inetAddress) {
        this.isSuc = isSuc;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
    }

    @Override
    public boolean isSuc() {
        return isSuc;
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    @Override
    public InetAddress getInetAddress() {
        return inetAddress;
    }

    @Override
    public String toString() {
        return "EsptouchResult{isSuc=" + isSuc + ", bssid=" + bssid + ", inetAddress=" + inetAddress
                + ", isCancelled=" + isCancelled + "}";
    }
}
