package com.ellelia.util.thread.timeout;

/**
 * Outcome of one task run: whether the wait gave up before the task finished, and what the task
 * threw, if anything.
 */
public class TimeoutResult {
  
  private boolean _timeout = false;
  private Throwable _throwable;

  /**
   * @return true if the task was timed out.
   */
  public boolean isTimeout() {
    return _timeout;
  }

  public void setTimeout(boolean timeout) {
    _timeout = timeout;
  }

  /**
   * @return Throwable thrown by task on failure.
   */
  public Throwable getThrowable() {
    return _throwable;
  }

  public void setThrowable(Throwable throwable) {
    _throwable = throwable;
  }
}
