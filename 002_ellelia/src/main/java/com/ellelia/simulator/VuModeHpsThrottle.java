package com.ellelia.simulator;

/**
 * Limits the hits per second of a profile run in virtual user mode: at most
 * the given number of agent invocations start within one second.
 */
public class VuModeHpsThrottle {

  private final int limit;
  private long secondStart = -1;
  private int invoked = 0;

  /**
   * @param limit the most invocations per second; 0 or less means no limit
   */
  public VuModeHpsThrottle(int limit) {
    this.limit = limit;
  }

  public int getLimit() {
    return limit;
  }

  private void roll(long now) {
    if (secondStart < 0 || now - secondStart >= TimeConstants.SECOND) {
      secondStart = now;
      invoked = 0;
    }
  }

  /**
   * Returns true if another invocation may start in the current second.
   */
  public synchronized boolean canInvokeAgent() {
    if (limit <= 0) {
      return true;
    }
    roll(System.currentTimeMillis());
    return invoked < limit;
  }

  /**
   * Counts an invocation that has started.
   */
  public synchronized void agentInvoked() {
    roll(System.currentTimeMillis());
    invoked++;
  }
}
