/*
 * Thin wrappers over the shared OkHttpHelper instance. The signed variants first pass the
 * parameters through RequestSigner.signParams, which adds fields to the same map and returns it,
 * then post them as a form or use them as the extra fields of a file upload. The unsigned variant
 * posts the map as JSON without any signing fields. Only requestSignedWithTag lets a caller set a
 * request tag; the others pass null.
 */
package com.garrator.yoli.utils;

import android.content.Context;

import com.common.network.http.OkHttpHelper;
import com.common.network.http.callback.ResultCallback;

import java.io.File;
import java.util.Map;

public class HttpUtils {

    public static void requestSigned(Context context, String url, int requestCode, Map<String, String> params, ResultCallback callback) {
        // The caller's map is changed in place, and a null map comes back as null and is passed on
        // as is.
        Map<String, String> signedParams = RequestSigner.signParams(context, params);
        OkHttpHelper.getInstance().postFormDefault(context, url, requestCode, signedParams, callback, null);
    }

    public static void requestUnsigned(Context context, String url, int requestCode, Map<String, String> params, ResultCallback callback) {
        OkHttpHelper.getInstance().postJsonMapDefault(context, url, requestCode, params, callback, null);

    }

    public static void requestSignedWithTag(Context context, String url, int requestCode, Map<String, String> params, ResultCallback callback, Object tag) {
        Map<String, String> signedParams = RequestSigner.signParams(context, params);
        OkHttpHelper.getInstance().postFormDefault(context, url, requestCode, signedParams, callback, tag);
    }

    public static void uploadSigned(Context context, String url, int requestCode, File file, Map<String, String> params, ResultCallback callback) {
        Map<String, String> signedParams = RequestSigner.signParams(context, params);
        OkHttpHelper.getInstance().uploadFile(context, url, requestCode, file, signedParams, callback, null);
    }
}
