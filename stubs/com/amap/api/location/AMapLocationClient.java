// Stand-in for AMap location (com.amap.api.location, not served): a plain location-service stand-in with only the members this app calls.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The location client. There is no positioning here: the place reported is read from the system property
 * yoli.location, "province,city" (default "广东省,深圳市"); an empty value reports a failed location
 * (error code 12). startLocation reports the place on the main thread, once or every interval until
 * stopLocation.
 */
public class AMapLocationClient {
    public static final String PLACE_PROPERTY = "yoli.location";
    public static final String DEFAULT_PLACE = "广东省,深圳市";

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocationClientOption o = option;
            if (o.isOnceLocation()) started = false;
            AMapLocationListener l = listener;
            if (l != null) l.onLocationChanged(locate(o));
            if (started) main.postDelayed(this, o.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        main.post(report);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate(AMapLocationClientOption option) {
        AMapLocation location = new AMapLocation("lbs");
        String place = System.getProperty(PLACE_PROPERTY, DEFAULT_PLACE).trim();
        if (place.length() == 0) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            location.setErrorInfo("location failed (no place set)");
            return location;
        }
        String[] parts = place.split(",", 2);
        String province = parts[0].trim();
        String city = parts.length > 1 ? parts[1].trim() : province;
        location.setCountry("中国");
        if (option.isNeedAddress()) {
            location.setProvince(province);
            location.setCity(city);
            location.setAddress(province + city);
        }
        return location;
    }
}
