package com.ellelia.simulator;

/**
 * Work applied to every element of a {@link PriorityQueue}.
 */
public interface PriorityQueueWorker {

  /**
   * Works on one element of the queue.
   */
  public void workOn(Object o);
}
