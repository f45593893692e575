package com.ellelia.swing;

import com.ellelia.concurrent.Callable;
import com.ellelia.concurrent.FutureResult;
import com.ellelia.concurrent.TimedCallable;

import javax.swing.SwingUtilities;

/**
 * Runs construct on its own thread, then queues finished on the event dispatch thread. A worker
 * can be started once per clear.
 */
public abstract class SwingWorker extends FutureResult implements Runnable 
{
  private Thread thread;
  
  /**
   * Compute the value to be returned by the <code>get</code> method.
   * @throws Exception - If there is an exception in any function called or executed
   */
  public abstract Object construct() throws Exception;

  /**
   * Called on the event dispatching thread (not on the worker thread)
   * after the <code>construct</code> method has returned
   */
  protected void finished() {
  }

  /**
   * If this returns a non-zero timeout value then the construct method
   * is run as a TimedCallable to stop execution of the callable if it exceeds the specified timeout
   */
  public long getTimeout() {
    return 0;
  }

  /**
   * Actually perform the worker thread after getting the value
   */  
  public void run() {
    // Lowers the worker thread's priority by one so background work yields to the GUI; a thread
    // already at minimum priority is left alone.
    int p = Thread.currentThread().getPriority();
    if (p > Thread.MIN_PRIORITY)
      Thread.currentThread().setPriority(p - 1);
    
    final Callable function = new Callable() {
      public Object call() throws Exception {
        return construct();
      }    
    };

    final Runnable doFinished = new Runnable() {
      public void run() { 
        finished(); 
      }
    };
    
    final long msecs = getTimeout();
    // A timeout of 0 runs construct without a time limit.
    final Callable timeoutFunction = (msecs != 0) 
        ? new TimedCallable(function, msecs)
        : function;

      setter(timeoutFunction).run();
    
    // finished is queued only after the callable has run on this thread.
    SwingUtilities.invokeLater(doFinished);
  }

  /**
   * Check if the thread for the swing worker has been interrupted
   * 
   * @return boolean Returns true if the thread is interrupted
   */
  public synchronized boolean isInterrupted() {
    if (thread == null) {
      return false;
    } 
    
    return thread.isInterrupted();
  }

  /**
   * Used to start the worker running
   */
  public synchronized void start() {
    // A Thread can be started only once, so a second start without clear throws
    // IllegalThreadStateException.
    if (thread == null) {
      thread = new Thread(this);
    }
    
    thread.start();
  }
  
  /**
   * Acquire the thread of the swing worker for custom interruption policies
   *  
   * @return The thread of the swing worker, may be null if start hasn't been invoked
   */
  public synchronized Thread getThread() {
    return this.thread;
  }

  /**
   * Interrupts the worker thread, if it was started, and sets the result to an InterruptedException
   */
  public synchronized void interrupt() {
    try {
      if (thread != null) {
        thread.interrupt();
      }
    }
    catch (Exception e) {
    }

    // The result becomes an InterruptedException even if the worker was never started.
    setException(new InterruptedException());
  }  

  /**
   * Called to reset the state of the worker to get ready for another task.
   * NOTE: You should only call this method after you're sure the construct method is not running. Typically this is done in the
   * finished() method.
   */
  public synchronized void clear() {
    super.clear();
    // The next start then creates a fresh Thread.
    thread = null; // kill this so the next start doesn't throw an exception
  }
}
