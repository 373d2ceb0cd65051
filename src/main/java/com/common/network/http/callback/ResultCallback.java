package com.common.network.http.callback;

import com.common.network.request.QueuedRequest;
import com.common.network.request.RequestParser;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of OkHttpHelper requests. A successful response is queued to RequestParser, whose
 * parser thread parses it by request code and calls onResponse or onError on the main thread.
 */
public abstract class ResultCallback {

    public static final ResultCallback DEFAULT_CALLBACK = new ResultCallback() {
        @Override
        public void onError(Call call, Exception e, int requestCode) {
        }

        @Override
        public void onResponse(Object response, int requestCode) {
        }
    };

    public boolean validateResponse(Response response, int requestCode) {
        return response.isSuccessful();
    }

    public void parseNetworkResponse(Response response, int requestCode, Object tag) throws Exception {
        RequestParser.addRequest(new QueuedRequest(response, requestCode, this, tag));
    }

    public abstract void onError(Call call, Exception e, int requestCode);

    public abstract void onResponse(Object response, int requestCode);

    public void onAfter(int requestCode) {
    }
}
