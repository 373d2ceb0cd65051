/*
 * Static helpers around one Handler on the main looper. They post or delay work there, run work
 * inline when already on the main thread, start plain threads, and cancel posted work.
 */
package com.valradex.client;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void postDelayed(Runnable task, long delay) {
    mainHandler.postDelayed(task, delay);
  }

  public static void post(Runnable task) {
    mainHandler.post(task);
  }

  public static void startThread(Runnable task) {
    new Thread(task).start();
  }

  public static void runOnMainThread(Runnable task) {
    // On the main thread the task runs synchronously and finishes before this returns; from any
    // other thread it is queued instead.
    if (isMainThread()) {
      task.run();
      return;
    }
    mainHandler.post(task);
  }

  public static void cancel(Runnable task) {
    // Once the flag is set, any later run of a CancellableTask is a no-op. removeCallbacks then
    // drops copies of the task still waiting in the queue.
    if (task instanceof CancellableTask) {
      ((CancellableTask) task).cancel();
    }

    if (task != null) {
      mainHandler.removeCallbacks(task);
    }
  }

  public static boolean isMainThread() {
    // Compares the caller's looper with the main one; a plain background thread has no looper, so
    // the result is false.
    return Looper.getMainLooper() == Looper.myLooper();
  }

}
