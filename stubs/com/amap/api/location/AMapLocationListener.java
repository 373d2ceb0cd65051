// Stand-in for AMap location (com.amap.api.location, not served): a plain location-service stand-in with only the members this app calls.
package com.amap.api.location;

/**
 * Receives located places, on the main thread.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
