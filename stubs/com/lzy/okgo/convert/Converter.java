// Stand-in for OkGo 3 (com.lzy.okgo, not served): a small replacement over OkHttp with only the members this app calls.
package com.lzy.okgo.convert;

/**
 * Turns the raw OkHttp response into the callback's data type; runs on the OkHttp thread.
 */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
