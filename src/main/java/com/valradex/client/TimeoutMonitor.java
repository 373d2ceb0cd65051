/*
 * Tracks operations by string id and reports to a TimeoutListener on the main thread when an
 * operation completes or when its scheduled delay expires first. schedule posts a TimeoutTask to
 * the main-thread handler and records the task in tasks and its payload in payloads. The timeout
 * path reports only if the id is still in tasks. complete takes the id out of tasks first and
 * always reports completion. removeTask then clears both maps, after which the id can be scheduled
 * again.
 */
package com.valradex.client;

import android.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimeoutMonitor {

  private static final String TAG = "TimeOutMonitor";

  /**
   * Ids whose timeout is still armed; whichever path removes an id from here first stops the
   * timeout from being reported.
   */
  private Map<String, CancellableTask> tasks = new ConcurrentHashMap<>();

  /**
   * Payload entries kept until the outcome is handled; schedule also uses this map to reject a
   * second schedule for a live id.
   */
  private Map<String, TaskEntry> payloads = new ConcurrentHashMap<>();

  /**
   * Read again inside the posted runnables, so setting null before they run suppresses the
   * callback.
   */
  private TimeoutListener listener;

  public void setListener(TimeoutListener listener) {
    this.listener = listener;
  }

  final void handleTimeout(String id, Object payload) {
    // Runs on a background thread from TimeoutRunnable. If complete already took the id out of
    // tasks, nothing is reported.
    if (tasks.remove(id) == null) {
      return;
    }
    Log.w(TAG, "onTimeout id: " + id);
    dispatchTimeout(id, payload);
  }

  // 指派超时，并开启新的线程执行
  public void schedule(final String id, final Object payload, long timeout) {
    // Rejected while payloads still holds the id, which lasts until removeTask handles its
    // completion or timeout.
    if (payloads.containsKey(id)) {
      Log.e(TAG, "task already running for id: " + id);
      return;
    }

    TaskEntry entry = new TaskEntry(id, payload);
    TimeoutTask task = new TimeoutTask(this, id, entry);
    // The delay is in milliseconds, as Handler.postDelayed takes it.
    MainThread.postDelayed(task, timeout);
    tasks.put(id, task);
    payloads.put(id, entry);
  }

  // 完成
  public void complete(final String id, final Object result) {
    Log.d(TAG, "onComplete id: " + id);
    // Removing and cancelling first keeps a timeout that has not fired from reporting later. If
    // the timeout already claimed the id, onComplete is still reported, with a null payload.
    CancellableTask pending = tasks.remove(id);
    if (pending != null) {
      MainThread.cancel(pending);
    }
    // dispatchComplete must run before removeTask, because it reads the payload that removeTask
    // deletes.
    MainThread.startThread(new Runnable() {
      @Override public void run() {
        dispatchComplete(id, result);
        removeTask(id);
      }
    });
  }

  final void removeTask(String id) {
    // Can run more than once for an id; missing entries are skipped.
    CancellableTask task = tasks.remove(id);
    if (task != null) {
      MainThread.cancel(task);
    }
    payloads.remove(id);
  }

  public void cancelAll() {
    // values() is a live view of the ConcurrentHashMap, so iterator.remove deletes each entry from
    // tasks. No listener is told about the cancelled ids.
    Collection<CancellableTask> allTasks = tasks.values();
    if (!allTasks.isEmpty()) {
      Iterator<CancellableTask> iterator = allTasks.iterator();
      while (iterator.hasNext()) {
        MainThread.cancel(iterator.next());
        iterator.remove();
      }
    }
    payloads.clear();
  }

  private void dispatchTimeout(final String id, final Object payload) {
    if (listener != null) {
      // Moves to the main thread, where listener is checked again because it may have been
      // replaced or cleared in between.
      MainThread.runOnMainThread(new Runnable() {
        @Override public void run() {
          if (listener != null) {
            listener.onTimeout(id, payload);
          }
        }
      });
    }
  }

  private void dispatchComplete(final String id, final Object result) {
    if (listener == null || payloads == null) {
      return;
    }

    // The payload is null when the id was never scheduled or removeTask has already cleared it.
    TaskEntry entry = payloads.get(id);
    final Object payload = entry != null ? entry.payload : null;
    MainThread.runOnMainThread(new Runnable() {
      @Override public void run() {
        if (listener != null) {
          listener.onComplete(id, result, payload);
        }
      }
    });
  }

  /**
   * Pairs an id with the caller's payload. TimeoutTask carries it so the timeout path reports the
   * same payload that was scheduled.
   */
  static final class TaskEntry {
    final String id;
    final Object payload;

    TaskEntry(String id, Object payload) {
      this.id = id;
      this.payload = payload;
    }
  }

}
