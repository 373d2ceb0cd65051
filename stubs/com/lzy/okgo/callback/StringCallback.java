// Stand-in for OkGo 3 (com.lzy.okgo, not served): a small replacement over OkHttp with only the members this app calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.StringConvert;

import okhttp3.Response;

/**
 * Callback whose data is the response body as a string.
 */
public abstract class StringCallback extends AbsCallback<String> {
    private final StringConvert convert = new StringConvert();

    @Override
    public String convertResponse(Response response) throws Throwable {
        String s = convert.convertResponse(response);
        response.close();
        return s;
    }
}
