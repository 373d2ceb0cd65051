/*
 * Receives the outcome for an id scheduled with TimeoutMonitor, together with the payload given at
 * scheduling.
 */
package com.valradex.client;

import android.support.annotation.Nullable;

public interface TimeoutListener {
    void onTimeout(String id, @Nullable Object payload);

    void onComplete(String id, @Nullable Object result, @Nullable Object payload);
}
