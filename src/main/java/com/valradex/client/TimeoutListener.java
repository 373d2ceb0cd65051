package com.valradex.client;

import android.support.annotation.g0;

/**
 * Both methods are invoked on the main thread through runOnMainThread.
 */
public interface TimeoutListener {
    void onTimeout(String id, @g0 Object payload);

    void onComplete(String id, @g0 Object result, @g0 Object payload);
}
