/*
 * Shared time constants; from these the pool derives its 60000 ms idle limit.
 */
package com.ellelia.util.thread.timeout;

public interface TimeoutConstants {

  public static final long MS_IN_SECOND = 1000; 
  public static final int THREAD_TIMEOUT_SEC = 60;

}
