package com.ellelia.simulator;

import com.ellelia.simulator.logger.Log;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.ThreadUtil;

import java.io.PrintStream;
import java.util.Iterator;

/**
 * Managed queue of agents waiting to acquire resources to continue processing
 * its cycle
 * 
 */
public class PriorityQueue {
  /**
   * enqueue blocks once the queue holds this many entries.
   */
  protected int sizeLim = ControlLimits.WAITING_AGENTS_QUEUE_SIZE;
  protected SortableVector queue = new SortableVector();
  /**
   * Orders by descending getPriority(), so index 0 is the highest priority. Equal priorities
   * compare as 0, and their relative order is left to SortableVector.insert.
   */
  protected Sorter sorter = new Sorter() {
    public int compare(Object o1, Object o2) {
      PriorityProvider pp1 = (PriorityProvider) o1;
      PriorityProvider pp2 = (PriorityProvider) o2;
      if ( (pp1.getPriority() - pp2.getPriority()) > 0) {
        return -1;
      }
      if ( (pp1.getPriority() - pp2.getPriority()) < 0) {
        return 1;
      }
      return 0;
    }
  };

  /**
   * Insert a client into the priority queue.
   * 
   * @param pp object to enqueue
   * @throws InterruptedException
   */
  public synchronized void enqueue(PriorityProvider pp)
      throws InterruptedException {
    boolean done = false;
    // Retries after ThreadUtil.yield(this) until there is room. It returns only after the element
    // has been inserted.
    while (!done) {
      if (queue.size() < sizeLim) {
        queue.insert(sorter, pp);
        done = true;
      }
      else {
        ThreadUtil.yield(this);
      }
    }
  }

  /**
   * Pull the highest priority from the queue
   * 
   * @return the highest priority provider on the queue.
   * @throws InterruptedException
   */
  public synchronized PriorityProvider dequeue() throws InterruptedException {
    boolean done = false;
    PriorityProvider pp = null;
    // Blocks while the queue is empty, so it never returns null. attemptDequeue is the
    // non-blocking variant.
    while (!done) {
      if (queue.size() > 0) {
        pp = (PriorityProvider) queue.elementAt(0);
        queue.remove(0);
        done = true;
      }
      else {
        ThreadUtil.yield(this);
      }
    }

    return pp;
  }

  /**
   * Pull the highest priority from the queue, or return null if empty
   * 
   * @return the highest priority provider on the queue.
   * @throws InterruptedException
   */
  public synchronized PriorityProvider attemptDequeue()
      throws InterruptedException {
    PriorityProvider pp = null;
    if (queue.size() > 0) {
      pp = (PriorityProvider) queue.elementAt(0);
      queue.remove(0);
    }
    return pp;
  }

  /**
   * Get the highest-priority client.
   * 
   * @return the highest priority client or null if empty
   * @throws InterruptedException
   */
  public synchronized PriorityProvider getHead() throws InterruptedException {
    if (queue.size() > 0) {
      return (PriorityProvider) queue.elementAt(0);
    }
    return null;
  }

  /**
   * Get the lowest-priority client.
   * 
   * @return the lowest priority client or null if empty
   */
  public synchronized PriorityProvider getTail() {
    if (queue.size() > 0) {
      return (PriorityProvider) queue.elementAt(queue.size() - 1);
    }
    return null;
  }

  /**
   * Get the size of the queue.
   * 
   * @return the size of the queue
   */
  public synchronized int size() {
    return queue.size();
  }

  /**
   * Empties the queue.
   */
  public synchronized void empty() {
    queue.removeAllElements();
  }

  /**
   * Checks queue order.
   * 
   * @return true for a valid queue, false otherwise
   */
  protected boolean checkQueue() {

    // Valid means non-increasing priorities from head to tail. An empty or one-element queue is
    // valid. Only the first out-of-order pair is logged.
    for (int i = 0; i < queue.size() - 1; i++) {
      PriorityProvider pp0 = (PriorityProvider) queue.elementAt(i);
      PriorityProvider pp1 = (PriorityProvider) queue.elementAt(i + 1);
      if (pp0.getPriority() < pp1.getPriority()) {
        String NL_ERROR = "PriorityQueue failure: "
            + String.valueOf(pp0.getPriority()) + "<"
            + String.valueOf(pp1.getPriority());
        Log.exception().error(NL_ERROR);
        return false;
      }

    }

    return true;
  }

  /**
   * Prints queue priorities.
   */
  public synchronized void printQueue(PrintStream out) {
    for (int i = 0; i < queue.size(); i++) {
      out.print(String.valueOf( ( (PriorityProvider) queue.elementAt(i))
          .getPriority()));
      if (i < queue.size() - 1) {
        out.print(", ");
      }
    }
    out.println();
  }

  /**
   * Applies the specified queue worker to all elements
   * 
   * @param worker worker to apply
   */
  public synchronized void apply(PriorityQueueWorker worker) {
    // Runs with the queue lock held. Other callers block until every worker call has finished.
    Iterator iter = queue.iterator();
    while (iter.hasNext()) {
      Object o = iter.next();
      worker.workOn(o);
    }
  }
}
