/*
 * Tracer the pool starts when tracing is on. Once a second it prints the idle, busy and total
 * worker counts to standard output, for example Idle=2 Busy=1 Total=3. It ignores any error and
 * loops without end.
 */
package com.ellelia.util.thread.timeout;

public class TimeoutThreadPoolMonitor extends Thread implements TimeoutConstants{
  
  private static final String 
      NL_WS = " "
    , NL_IDLE = "Idle="
    , NL_BUSY = "Busy="
    , NL_TOTAL = "Total="
    , NL_PREFIX = "TimeoutThreadPoolTracer:" 
  ;

  private TimeoutThreadPool _tp;

  protected TimeoutThreadPoolMonitor(TimeoutThreadPool tp) {
    _tp = tp;
  }
  
  public void run() {
    while (true) {
      try {
        Thread.sleep(MS_IN_SECOND);
        int[] threadCount = _tp.getThreadCount();
        log(NL_IDLE+threadCount[0] + NL_WS + NL_BUSY+threadCount[1] + NL_WS + NL_TOTAL+(threadCount[0]+threadCount[1]));
      } catch (Throwable e) {
        //ignore
      }
    }
  }

  private void log(String msg) {
    System.out.println(NL_PREFIX + NL_WS + msg);
    
  }  
}
