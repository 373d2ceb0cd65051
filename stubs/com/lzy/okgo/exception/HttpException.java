// Stand-in for OkGo 3 (com.lzy.okgo, not served): a small replacement over OkHttp with only the members this app calls.
package com.lzy.okgo.exception;

/**
 * The error handed to onError when the server answers 404 or 5xx.
 */
public class HttpException extends RuntimeException {
    private int code;
    private String message;

    public HttpException(String message) {
        super(message);
        this.message = message;
    }

    public HttpException(okhttp3.Response response) {
        super("HTTP " + response.code() + " " + response.message());
        this.code = response.code();
        this.message = response.message();
    }

    public static HttpException NET_ERROR() {
        return new HttpException("network error! http response code is 404 or 5xx!");
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
