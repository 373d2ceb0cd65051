/*
 * A Runnable with a cancel flag that is checked once before doWork, so a task cancelled before it
 * runs does nothing.
 */
package com.valradex.client;

public abstract class CancellableTask implements Runnable {

  /**
   * Volatile, so a cancel on one thread is seen by run on another.
   */
  private volatile boolean cancelled;

  public void cancel() {
    this.cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public abstract void doWork();

  @Override public final void run() {
    if (!cancelled) {
      doWork();
    }
  }
}
