/*
 * Keeps one shared set of TimeoutThread workers, split between an idle list and a busy list. With
 * pooling on, each request takes an idle thread or starts a new one and moves it to the busy list.
 * The worker moves itself back with returnThread after its task and leaves both lists through
 * removeExpired when it ends. With pooling off, each request starts a fresh thread that
 * getNewThread does not add to either list.
 */
package com.ellelia.util.thread.timeout;

import java.util.Vector;

/**
 * Simple pool of daemon threads used to run tasks with an optional timeout.
 */
public class TimeoutThreadPool implements TimeoutConstants {

  /**
   * Static and read on each request, so changing it affects later requests and the list
   * bookkeeping of threads already running.
   */
  private static boolean _usePool = true;
  public static void setUsePool(boolean use) {
    _usePool = use;
  }
  public static boolean getUsePool() {
    return _usePool;
  }
  
  /**
   * Read only when the singleton is built, so it must be set before the first getInstance call.
   */
  private static boolean _trace = false;
  public static void setTrace(boolean trace) {
    _trace = trace;
  }
  
  protected static long IDLE_THREAD_TIMEOUT_MS = MS_IN_SECOND*THREAD_TIMEOUT_SEC;
  public static void setThreadTimeoutSec(int sec) {
    IDLE_THREAD_TIMEOUT_MS = sec*MS_IN_SECOND;
  }
  
  private Vector<TimeoutThread> _busy;
  private Vector<TimeoutThread> _idle;
   
  private static TimeoutThreadPool _instance;
  public static synchronized TimeoutThreadPool getInstance() {
    if (_instance == null)
      _instance = new TimeoutThreadPool();
    return _instance;
  }
  
  private TimeoutThreadPool() {
    _busy = new Vector<TimeoutThread>();
    _idle = new Vector<TimeoutThread>();
    if (_trace) {
      new TimeoutThreadPoolMonitor(this).start();
    }
  }

  public TimeoutResult executeWithTimeout(Runnable r, long timeoutMs) throws InterruptedException {
    return getThread().executeWithTimeout( r, timeoutMs);
  }
  
  public TimeoutResult executeWithoutTimeout(Runnable r) throws InterruptedException {
    return getThread().executeWithoutTimeout(r);
  }
  
  protected synchronized TimeoutThread getThread() {
    TimeoutThread tt = null;
    if (_usePool) {
      tt = getPooledThread();
    } else {
      tt = getNewThread();
    }
    return tt;
  }

  protected synchronized TimeoutThread getNewThread() {
    TimeoutThread tt = new TimeoutThread(this); 
    tt.start();
    return tt;
  }
  
  protected synchronized TimeoutThread getPooledThread() {
    boolean done = false;
    TimeoutThread tt = getIdleThread();
    // Marking the thread busy first makes isExpired report false for it. A thread found dead is
    // dropped and another one taken, and an empty idle list yields a newly started thread, so the
    // loop ends.
    while(!done) {
      tt.setBusy();
      if (tt.isAlive()) {
        done = true;
      } else {
        removeExpired(tt);
        tt = getIdleThread();
      }
    }
    return tt;
  }
  
  protected synchronized TimeoutThread getIdleThread() {
    TimeoutThread idle = null;
    if (_idle.size() > 0) {
      idle = _idle.remove(0);
    }
    if (idle == null) {
      idle = new TimeoutThread(this); 
      idle.start();
    }
    _busy.add(idle);
    return idle;
  }
  
  protected synchronized void returnThread(TimeoutThread tt) {
    if (_usePool) {
      _busy.remove(tt);
      _idle.add(tt);
    }
  }

  protected synchronized void removeExpired(TimeoutThread tt){
    if (_usePool) {
      _idle.remove(tt);
      _busy.remove(tt);
    }
  }
  
  public synchronized int[] getThreadCount() {
    // Idle count first, then busy count.
    return new int[]{_idle.size(), _busy.size()};
  }

}
