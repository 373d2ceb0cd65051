/*
 * Reports the result of one asynchronous operation: success, or an error message.
 */
package com.valradex.client;

public interface ActionCallback {
    void onSuccess();

    void onError(String err);
}
