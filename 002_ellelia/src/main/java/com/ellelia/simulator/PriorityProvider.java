package com.ellelia.simulator;

/**
 * Something kept in a {@link PriorityQueue}: the higher its priority, the
 * nearer the head of the queue.
 */
public interface PriorityProvider {

  /**
   * Returns the current priority.
   */
  public long getPriority();
}
