/*
 * Tracks a browser lifecycle state shared between threads, guarded by one private lock. Every
 * change wakes all waiters, waitForState blocks until the state is one of the given values, and
 * the transfer methods change the state only when it equals an expected value.
 */
package webtool.browsercontroller.ie;

import java.util.Collection;
import java.util.Vector;

public class IEBrowserState {

  protected enum BrowserState {
    STARTED, STARTING, STOPPING, STOPPED
  }

  private final Object lock = new Object();

  private BrowserState state = BrowserState.STOPPED;

  protected void setState(BrowserState newState) {
    synchronized (lock) {
      state = newState;
      lock.notifyAll();
    }
  }

  protected void transferFromState(BrowserState from, BrowserState to) {
    synchronized (lock) {
      if (state == from) {
        setState(to);
      }
    }
  }

  protected void waitForState(BrowserState... conditions) throws InterruptedException {
    synchronized (lock) {
      Collection<BrowserState> collection = new Vector<BrowserState>();
      for (BrowserState aState : conditions) {
        collection.add(aState);
      }
      while (!collection.contains(state)) {
        lock.wait();
      }
    }
  }

  /**
   * Holding the lock across both steps means no other thread can change the state between the wait
   * ending and the check; the lock is given up only while waiting.
   */
  protected void waitForStateThenTransferFromState(BrowserState from, BrowserState to, BrowserState... conditions) throws InterruptedException {
    synchronized (lock) {
      waitForState(conditions);
      transferFromState(from, to);
    }
  }

  protected BrowserState getState() {
    synchronized (lock) {
      return state;
    }
  }

}
