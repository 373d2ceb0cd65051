/*
 * OkHttp interceptor that signs outgoing JSON POST bodies and checks every response for app-level
 * codes. For a JSON POST it flattens the top-level fields to strings and adds a nonce, a timestamp
 * and a platform field. It also adds a lang field when the locale country is not CN, then signs
 * the map with CommonUtils.signWithToken and replaces the body. After the call it reads the body
 * once, parses it into BaseParser and reacts to the logout and message codes. It then returns a
 * response rebuilt from that same text.
 */
package com.garrator.yoli;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrator.yoli.event.FlagHolder;
import com.garrator.yoli.parser.BaseParser;
import com.garrator.yoli.utils.CommonUtils;
import com.garrator.yoli.utils.EventCodes;
import com.garrator.yoli.utils.RandomStrings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // MediaType equality compares the whole type string, so a JSON body whose type lacks the
        // utf-8 charset parameter is sent unsigned.
        if (request.method().equals("POST") && request.body().contentType().equals(MediaType.get("application/json; charset=utf-8"))) {
            try {
                okio.Buffer buffer = new okio.Buffer();
                request.body().writeTo(buffer);
                String body = buffer.readUtf8();
                Map<String, String> dataMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject(body);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns numbers, booleans and nested objects or arrays into strings,
                    // so every value goes out as a string; for example {"id":5} becomes
                    // {"id":"5"}.
                    dataMap.put(key, jsonObject.optString(key));
                }
                // Put after the caller's fields, so a caller field named nonce, timestamp or
                // platform is overwritten.
                dataMap.put("nonce", RandomStrings.randomAlphanumeric(32));
                dataMap.put("timestamp", System.currentTimeMillis() + "");
                dataMap.put("platform", "yoli_app");
                Locale locale = YoliApplication.getAppContext().getResources().getConfiguration().locale;
                String country = locale.getCountry();
                if (!country.equals("CN")) {
                    dataMap.put("lang", "en_US");
                }

                // The sign is computed over every other field, including lang, before sign itself
                // is added to the map.
                dataMap.put("sign", CommonUtils.signWithToken(dataMap));
                String json = GsonUtils.toJson(dataMap);
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                request = request.newBuilder().post(RequestBody.create(JSON,json)).build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Response response = chain.proceed(request);
        byte[] raw = null;
        try {
            // A response body can be read only once, so it is read here and the
            // response is rebuilt from it below.
            raw = response.body().bytes();
            // ResponseBody.string decodes using the charset from the content type, falling back to
            // UTF-8.
            String body = ResponseBody.create(response.body().contentType(), raw).string();
            // An empty body makes fromJson return null, and the exception that follows falls into
            // the catch, which restores the raw bytes.
            BaseParser parser = new com.google.gson.Gson().fromJson(body, BaseParser.class);
            // Code -200 logs the user out and posts a FlagHolder event; -300 passes the server
            // message to ToastUtils.showShort.
            if (parser.getCode() == -200) {
                YoliApplication.getInstance().logout();
                FlagHolder flagHolder = new FlagHolder();
                CommonUtils.getInstance().post(flagHolder);
            } else if (parser.getCode() == EventCodes.messageCode) {

                ToastUtils.showShort(parser.getMsg());
            }
            // The new body is re-encoded from the decoded string, so callers still get a readable
            // body after this one was consumed.
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure returns the response with its original body.
            if (raw != null) {
                return response.newBuilder().body(ResponseBody.create(response.body().contentType(), raw)).build();
            }
            return response;
        }
    }
}
