// Stand-in for OkGo 3 (com.lzy.okgo, not served): a small replacement over OkHttp with only the members this app calls.
package com.lzy.okgo.convert;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the whole response body as a string (charset from the content type, UTF-8 by default).
 */
public class StringConvert implements Converter<String> {
    @Override
    public String convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        return body.string();
    }
}
