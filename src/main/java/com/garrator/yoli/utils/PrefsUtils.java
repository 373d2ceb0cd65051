/*
 * Stores app settings in one private SharedPreferences file named "SP_MAIN". The file is opened
 * lazily from the application context and kept in a static field. The getters return the given
 * default when a key is absent. The putters use commit, which blocks until the write is on disk,
 * while clearAll uses apply, which returns before writing.
 */
package com.garrator.yoli.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrator.yoli.YoliApplication;

public class PrefsUtils {

    /**
     * Keys are plain strings with mixed prefixes and case, so a value must be read with the same
     * constant and the same type it was written with. Reading a stored String with getInt, for
     * example, throws ClassCastException.
     */
    public static final String SMART_ALARM_SELECTED = "sp_smart_alarm_selected";
    public static final String IS_SMART_ALARM_OPEN = "sp_is_smart_alarm_open";
    public static final String IS_SMART_ALARM_HOUR = "sp_is_smart_alarm_hour";
    public static final String IS_SMART_ALARM_MINUTE = "sp_is_smart_alarm_minute";
    public static final String DEVICE_ID = "sp_device_id";
    public static final String ALBUM_DURATION = "sp_album_duration";
    public static final String ALBUM_SEQUENCE = "sp_album_sequence";

    public static final String GETUI_ALIAS = "SP_GETUI_ALIAS";
    public static final String GETUI_CLIENTID = "SP_GETUI_CLIENTID";
    public static final String IS_UPLOAD_CID = "sp_is_upload_cid";
    public static final String IS_SHOW_REMIND_DIALOG = "sp_is_show_remind_dialog";
    public static final String AUDIO_TIME = "SP_AUDIO_TIME";
    public static final String SYSTEM_HELP_SLEEP = "SP_SYSTEM_HELP_SLEEP";
    public static final String SYSTEM_HELP_SLEEP_TIMING = "SP_SYSTEM_HELP_SLEEP_TIMING";
    public static final String FIRST = "sp_first";
    public static final String FIRST_GUIDE = "sp_first_guide";
    public static final String WIFI_CONFIG_FIRST = "WIFI_CONFIG_FIRST";


    private static final String PREFS_NAME = "SP_MAIN";
    /**
     * Cached after the first getPrefs call, so every later call reuses the same instance.
     */
    private static SharedPreferences prefs;


    public static void clearAll() {
        // Removes every key in this file, including the device id and first-run flags.
        getPrefs().edit().clear().apply();
    }

    public static SharedPreferences getPrefs() {
        if (null == prefs) {
            prefs = YoliApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static int getInt(String p, int def) {
        return getPrefs().getInt(p, def);
    }

    public static long getLong(String p, long def) {
        return getPrefs().getLong(p, def);
    }

    public static boolean getBoolean(String p, boolean def) {
        return getPrefs().getBoolean(p, def);
    }

    public static void putInt(String p, int v) {
        // The boolean result of commit is ignored, so a failed write goes unnoticed by callers.
        getPrefs().edit().putInt(p, v).commit();
    }

    public static String getString(String p, String def) {
        return getPrefs().getString(p, def);
    }

    public static void putLong(String p, long v) {
        getPrefs().edit().putLong(p, v).commit();
    }

    public static void putBoolean(String p, boolean v) {
        getPrefs().edit().putBoolean(p, v).commit();
    }

    public static void putString(String p, String v) {
        getPrefs().edit().putString(p, v).commit();
    }

}
