// Stand-in for Umeng share/login (com.umeng.socialize, not served): a plain sign-in/share service stand-in with only the members this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in through a platform. There is no platform app here: every platform counts as installed (unless the
 * stand-in hook setInstalled says otherwise), and getPlatformInfo hands the listener (onStart, then onComplete
 * with ACTION_GET_PROFILE, on the main thread) the profile of one fixed stand-in user per platform:
 * uid/openid/unionid "standin_<platform>_uid", name "StandIn <PLATFORM>", gender "男", iconurl "",
 * accessToken/access_token "standin_<platform>_token", expiration.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    private static final Set<SHARE_MEDIA> absent = EnumSet.noneOf(SHARE_MEDIA.class);
    private final Handler main = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        synchronized (absent) {
            return !absent.contains(platform);
        }
    }

    /** Stand-in hook: whether the platform's app counts as installed on this phone (every one does until told). */
    public static void setInstalled(SHARE_MEDIA platform, boolean installed) {
        synchronized (absent) {
            if (installed) absent.remove(platform);
            else absent.add(platform);
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        final Map<String, String> info = profile(platform);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, info);
            }
        });
    }

    private static Map<String, String> profile(SHARE_MEDIA platform) {
        String p = platform.name().toLowerCase(Locale.ROOT);
        Map<String, String> map = new HashMap<>();
        map.put("uid", "standin_" + p + "_uid");
        map.put("openid", "standin_" + p + "_uid");
        map.put("unionid", "standin_" + p + "_uid");
        map.put("name", "StandIn " + platform.name());
        map.put("gender", "男");
        map.put("iconurl", "");
        map.put("accessToken", "standin_" + p + "_token");
        map.put("access_token", "standin_" + p + "_token");
        map.put("expiration", "7200");
        return map;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
