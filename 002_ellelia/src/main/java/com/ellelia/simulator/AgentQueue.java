package com.ellelia.simulator;

import java.util.Iterator;

/**
 * The queue of agents waiting for a worker thread of an agent runner,
 * ordered by agent priority (the earliest invocation first).
 */
public class AgentQueue extends PriorityQueue {

  public AgentQueue() {
  }

  /**
   * Returns how many queued agents belong to the given group.
   */
  public synchronized int getAgentGroupCount(AgentGroup group) {
    int count = 0;
    Iterator iter = queue.iterator();
    while (iter.hasNext()) {
      Object o = iter.next();
      if (o instanceof RealTimeAgent && ((RealTimeAgent) o).getGroup() == group) {
        count++;
      }
    }
    return count;
  }
}
