/*
 * Adds the common request fields to a parameter map and then signs it. The fields are mobile,
 * appid, a 32-character random nonce, a millisecond timestamp, platform and, outside China, lang.
 * The map passed in is changed and returned, and null in gives null out.
 */
package com.garrator.yoli.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.utils.crypto.AesCipher;

import java.util.Map;

public class RequestSigner {

    private static String appIdKey = "appid";
    private static String signKey = "sign";
    private static String nonceKey = "nonce";
    private static String timestampKey = "timestamp";
    private static String mobileKey = "mobile";
    private static String platformKey = "platform";
    private static String versionKey = "version";

    public static Map<String, String> signParams(Context context, Map<String, String> params) {
        if (params == null)
            return null;
        // A caller-supplied mobile is kept; otherwise the AesCipher encryption of an empty string
        // is used.
        if (!params.containsKey(mobileKey)) {
            params.put(mobileKey, new AesCipher().encrypt(""));
        }
        String nonce = RandomStrings.randomAlphanumeric(32);
        String timestamp = System.currentTimeMillis() + "";

        // The app id and the signing secret come from system properties, with fixed fallbacks when
        // a property is unset.
        params.put(appIdKey, System.getProperty("yoli.sign.appid", "YOUR_APP_ID"));
        params.put(nonceKey, nonce);
        params.put(timestampKey, timestamp);
        // Only an absent or empty platform is set to "android".
        if (TextUtils.isEmpty(params.get(platformKey))) {
            params.put(platformKey, "android");
        }

        Configuration config = YoliApplication.getAppContext().getResources().getConfiguration();
        // lang is added only when the locale's country is not "CN"; otherwise no lang key is sent.
        if (!config.locale.getCountry().equals("CN")) params.put("lang", "en_US");

        // The signature is computed last so that it covers every field added above; anything added
        // to the map after this is not covered.
        params.put(signKey, CommonUtils.signWithAppKey(System.getProperty("yoli.sign.secret", "YOUR_APP_SECRET"), params));

        return params;
    }


}
