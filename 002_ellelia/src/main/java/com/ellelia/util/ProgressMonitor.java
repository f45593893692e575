package com.ellelia.util;

/**
 * Told about the progress of a long task.
 */
public interface ProgressMonitor {

  void setTaskName(String name);

  void subTask(String name);
}
