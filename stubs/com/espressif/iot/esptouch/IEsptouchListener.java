// Stand-in for EspTouch (com.espressif.iot.esptouch, not served): a SmartConfig device stand-in with only the members this app calls; it finds no device unless a test hands it one.
package com.espressif.iot.esptouch;

/**
 * Called (on the task's thread) for each device that took the credentials.
 */
public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
