// Stand-in for Umeng analytics (com.umeng.analytics / com.umeng.commonsdk, not served): a plain analytics stand-in with only the members this app calls; it records nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Analytics events and sessions; here they go nowhere.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String puid) {
    }

    public static void onProfileSignIn(String provider, String puid) {
    }

    public static void onProfileSignOff() {
    }
}
