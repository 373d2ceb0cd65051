/*
 * Timeout posted to the main thread by TimeoutMonitor.schedule. Unless cancelled, it hands the
 * handling to a new thread through TimeoutRunnable.
 */
package com.valradex.client;

class TimeoutTask extends CancellableTask {

  final TimeoutMonitor monitor;
  final TimeoutMonitor.TaskEntry entry;
  final String id;

  TimeoutTask(TimeoutMonitor monitor, String id, TimeoutMonitor.TaskEntry entry) {
    this.monitor = monitor;
    this.id = id;
    this.entry = entry;
  }

  @Override public void doWork() {
    MainThread.startThread(new TimeoutRunnable(this));
  }
}
