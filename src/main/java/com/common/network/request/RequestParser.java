/*
 * Hands queued responses, one at a time on a background thread, to a subclass loaded by
 * reflection. addRequest appends to a static Vector shared by all instances, creates the subclass
 * on first use and notifies syncToken. The worker thread started by the constructor removes items
 * in arrival order, calls parserEntity and pauses one second, or waits on syncToken while the
 * queue is empty.
 */
package com.common.network.request;

import com.common.network.http.Platform;
import com.common.network.http.callback.ResultCallback;

import java.util.Vector;

import okhttp3.Response;

public abstract class RequestParser {

    private final static String LOG_TAG = "b";
    /**
     * Lock used only for wait and notify between addRequest and the worker thread.
     */
    private static Object syncToken = new Object();
    private static Vector<QueuedRequest> queue = null;
    private boolean isRun = true;

    protected Platform mPlatform;
    protected static RequestParser requestParser;

    protected RequestParser() {

        // Runs on the new object, so its lasting effects are clearing the shared queue and waking
        // any worker waiting on syncToken.
        stopParser();

        startParser();

        mPlatform = Platform.get();
    }

    public static synchronized void addRequest(QueuedRequest request) {
        // Null requests and requests without a response are dropped.
        if (request != null && request.getResponse() != null) {
            if (requestParser == null) {
                requestParser = getInstance();
            }
            if (queue == null) {
                queue = new Vector<>();
            }
            queue.add(request);
            try {
                synchronized (syncToken) {
                    syncToken.notify();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 通过反射创建应用中的具体解析器
    private static RequestParser getInstance() {
        synchronized (RequestParser.class) {
            if (requestParser == null) {
                try {
                    // If the class is missing or cannot be instantiated, the error is printed and
                    // null is returned, so no worker thread is started.
                    Class<?> cls = Class.forName("com.garrator.yoli.network.MRequestParser");
                    try {
                        requestParser = (RequestParser)cls.newInstance();
                    }catch (InstantiationException e) {
                        e.printStackTrace();
                    }catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return requestParser;
        }
    }

    protected abstract void parserEntity(Response response, int requestCode, ResultCallback callback, Object tag);

    private void startParser() {
        isRun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        if (queue != null && !queue.isEmpty()) {
                            QueuedRequest request = queue.remove(0);
                            parserEntity(request.getResponse(), request.getRequestCode(),
                                    request.getCallback(), request.getTag());
                            Thread.sleep(1000);
                        }else {
                            synchronized (syncToken) {
                                // Emptiness is checked again under the lock. Because addRequest
                                // notifies inside the same lock, an item added after the first
                                // check is either seen here or its notify reaches the waiting
                                // thread.
                                if (queue == null || queue.isEmpty()) {
                                    syncToken.wait();
                                }
                            }
                        }
                    }catch (Exception e) {
                        // Exceptions from parserEntity, and interrupts, are printed and the loop
                        // carries on.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void stopParser() {
        isRun = false;
        if (queue != null && !queue.isEmpty()) {
            queue.clear();
        }
        synchronized (syncToken) {
            syncToken.notify();
        }
    }
}
