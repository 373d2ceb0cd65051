/*
 * Value holder whose fields are set only in the constructor; it carries a finished Response with
 * its request code, callback and tag through RequestParser's queue to parserEntity.
 */
package com.common.network.request;

import com.common.network.http.callback.ResultCallback;

import okhttp3.Response;

public class QueuedRequest {

    private Response response = null;
    private int requestCode = 0;
    private ResultCallback callback = null;
    private Object tag = null;

    /**
     * The tag defaults to null.
     */
    public QueuedRequest(Response response, int requestCode, ResultCallback callback) {
        this(response, requestCode, callback,null);

    }

    public ResultCallback getCallback() {
        return callback;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Object getTag() {
        return tag;
    }

    public Response getResponse() {
        return response;
    }

    public QueuedRequest(Response response, int requestCode, ResultCallback callback, Object tag) {
        this.response = response;
        this.requestCode = requestCode;
        this.callback = callback;
        this.tag = tag;
    }
}
