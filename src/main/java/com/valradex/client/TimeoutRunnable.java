/*
 * Runs on a background thread when a timeout fires: reports it if the id is still armed, then
 * clears the id.
 */
package com.valradex.client;

class TimeoutRunnable implements Runnable {

  final TimeoutTask task;

  TimeoutRunnable(TimeoutTask task) {
    this.task = task;
  }

  @Override public void run() {
    task.monitor.handleTimeout(task.id, task.entry.payload);
    task.monitor.removeTask(task.id);
  }
}
