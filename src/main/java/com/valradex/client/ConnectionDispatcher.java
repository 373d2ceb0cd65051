/*
 * Sends each ConnectionState to every registered ConnectionListener. The listeners run on
 * whichever thread calls dispatch, while that thread holds the list's lock. add and remove lock
 * the same list. A null listener is ignored, and a listener already in the list is not added
 * again.
 */
package com.valradex.client;

import java.util.ArrayList;
import java.util.List;

public class ConnectionDispatcher {

    private final List<ConnectionListener> listeners = new ArrayList<>();

    private ConnectionDispatcher() {}

    public static ConnectionDispatcher create() {
        return new ConnectionDispatcher();
    }

    public void removeListener(ConnectionListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public void addListener(ConnectionListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                // contains compares with equals, so two equal listeners are stored once and called
                // once.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * DISCONNECTED, CONNECTED, RECONNECTED and CONNECT_FAIL each map to one listener method.
     * CONNECTING has no case, so dispatching it calls nothing. err reaches listeners only through
     * onConnectFailed.
     */
    public void dispatch(ConnectionState state, String err) {
        synchronized (listeners) {
            for (ConnectionListener listener : listeners) {
                switch (state) {
                    case DISCONNECTED:
                        listener.onDisconnected();
                        break;
                    case CONNECTED:
                        listener.onConnected(false);
                        break;
                    case CONNECT_FAIL:
                        listener.onConnectFailed(err);
                        break;
                    case RECONNECTED:
                        listener.onConnected(true);
                        break;
                }
            }
        }
    }

}
