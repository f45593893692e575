package com.ellelia.starter.view;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import com.ellelia.util.AppLogger;

/**
 * Helpers for the views of the starter.
 */
public class StarterViewUtil {

  private StarterViewUtil() {}

  /**
   * Runs the task on the Swing event thread and returns when it is done: at once when called on
   * that thread, else by waiting for it there. An exception thrown by the task is logged.
   */
  public static void runInSwingThread(Runnable task) {
    if (SwingUtilities.isEventDispatchThread()) {
      task.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(task);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (InvocationTargetException e) {
      AppLogger.logException(e.getTargetException());
    }
  }
}
