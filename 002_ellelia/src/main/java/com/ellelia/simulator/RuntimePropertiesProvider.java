package com.ellelia.simulator;

/**
 * A runnable that sets, while it runs, the delays before and after its next
 * invocation (think times), overriding its agent's invocation period.
 */
public interface RuntimePropertiesProvider {

  /**
   * Returns the delay (ms) wanted before the next invocation.
   */
  public long getBeforeDelay();

  /**
   * Returns the delay (ms) wanted after this invocation.
   */
  public long getAfterDelay();

  /**
   * Returns how the delay is measured: 0 from the start of the invocation, 1 from its end.
   */
  public int getDelayType();
}
