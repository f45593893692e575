package com.ellelia.xtest.common.progress.depr;

/**
 * Receives the progress of a long task.
 */
public interface IParasoftProgressMonitor
{
  /** Starts the task, which has the given number of units of work. */
  void beginTask(String name, int totalWork);

  /** Names the part of the task running now. */
  void subTask(String name);

  /** Reports that units of work are done. */
  void worked(int work);

  /** Reports that the task is done. */
  void done();

  /** Returns true when the user asked to cancel the task. */
  boolean isCanceled();
}
