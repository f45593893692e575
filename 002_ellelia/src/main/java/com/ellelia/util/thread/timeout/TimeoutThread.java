/*
 * Worker thread that runs handed-over tasks while a caller waits on it, optionally with a time
 * limit. The caller stores the task in the volatile _runnable and spins in idle() until the worker
 * clears that field or the limit passes. A throwable from the task lands in the shared _result.
 * After each task the worker marks itself idle and returns itself to the pool, and it ends once
 * isExpired allows.
 */
package com.ellelia.util.thread.timeout;

import com.ellelia.util.AppLogger;
import com.ellelia.util.ThreadUtil;

public class TimeoutThread extends Thread { 
  
  private static final long BUSY = -1;

  private volatile Runnable _runnable;
  private boolean _done;
  private TimeoutThreadPool _threadPool;
  private TimeoutResult _result;
  private long _idleStart = BUSY;
  private Object _lock = new Object();

  public TimeoutThread (TimeoutThreadPool threadPool) {
    _done = false;
    _threadPool = threadPool;
    _idleStart = System.currentTimeMillis();
    setDaemon(true);
  }

  protected synchronized void setBusy(){
    _idleStart = BUSY;
  }
  
  protected synchronized boolean isBusy() {
    if (_idleStart == BUSY) {
      return true;
    }
    return false;
  }

  protected synchronized boolean isExpired() {
    boolean expired = false;
    
    if (TimeoutThreadPool.getUsePool()) {
      // BUSY is -1, so only an idle thread can expire, and only once it has been idle longer than
      // IDLE_THREAD_TIMEOUT_MS.
      if (_idleStart > 0) {
        expired = System.currentTimeMillis() > _idleStart + TimeoutThreadPool.IDLE_THREAD_TIMEOUT_MS;
      }
    } else {
      expired = true; //always expired
    }
    return expired;
  }

  protected synchronized void setIdle(){
    _idleStart = System.currentTimeMillis();
  }

  public TimeoutResult executeWithTimeout(Runnable runnableTask, long relTimeoutMs) throws InterruptedException {
    // Keeps two callers from handing tasks to this thread at once.
    synchronized (_lock) {
      _runnable = runnableTask;
      _result = new TimeoutResult();
      // A relTimeoutMs of zero or less waits without limit; 500 ms starting at t=1000 stops
      // waiting after t=1500.
      long absTimeoutTimeMs = System.currentTimeMillis() + relTimeoutMs;
      try {
        while (!isTimeout(relTimeoutMs, absTimeoutTimeMs) && _runnable != null) {
          idle();
        }
      } catch (InterruptedException e) {
        setResultThrowable(e);
        // Interrupts this worker, not the waiting caller.
        interrupt();
        throw e;
      }

      // A timed-out task keeps running on the worker; only the result is marked.
      _result.setTimeout(_runnable != null);

      return _result;
    }
  }

  public TimeoutResult executeWithoutTimeout(Runnable runnableTask) throws InterruptedException {
    return executeWithTimeout(runnableTask, 0);
  }

  private boolean isTimeout(long relTimeoutMs, long absTimeoutTimeMs) {
    return relTimeoutMs > 0 ? System.currentTimeMillis() > absTimeoutTimeMs : false;
  }

  private void setResultThrowable(Throwable t) {
    if (_result != null) {
      _result.setThrowable(t);
    }
  }

  public void run() {
    try {
      boolean ranTask = false;

      while (!_done) {
        if (_runnable != null) {
          try {
            _runnable.run();
          } catch (Throwable t) {
            setResultThrowable(t);
          } finally {
            ranTask = true;
            _runnable = null;
            setIdle();
            _threadPool.returnThread(this);
          }
        }
        uninterruptableIdle();
        // Without the pool, isExpired is always true, so the thread ends after its first task.
        if (isExpired() && (ranTask || TimeoutThreadPool.getUsePool())) {
          _done = true;
        }
      }
      
    } catch (Throwable t) {
      AppLogger.logException(t);
    } finally {
        _threadPool.removeExpired(this);
    }
  }

  private void uninterruptableIdle() {
    try{
      idle();
    }catch (InterruptedException e){
      //interrupted idle - leave the thread alive as looping in uninterruptableIdle
    }
  }

  private void idle() throws InterruptedException {
    ThreadUtil.yield();
  }
}
