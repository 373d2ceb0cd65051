package com.garrator.yoli.utils.crypto;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * MD5 of a string (UTF-8) as lowercase hex; an empty string gives an empty string, as in
 * DigestUtil.hash.
 */
public class Md5Util {

    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return NumberCodec.bytesToHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
