package webtool.test.performance;

import java.util.LinkedList;

/**
 * Measures the load on a responder suite: each invocation of a responder is logged, and the
 * rate of hits per second is the number of invocations over the last few seconds divided by
 * that time.
 */
public class PerformanceController
{
   /** The time the rate is measured over, in milliseconds. */
   private static final long WINDOW_MS = 5000;

   private final LinkedList<Long> _invocations = new LinkedList<Long>();

   /**
    * Counts one invocation, now.
    */
   public synchronized void logInvocation()
   {
      long now = System.currentTimeMillis();
      _invocations.addLast(Long.valueOf(now));
      prune(now);
   }

   /**
    * @return the hits per second over the last measuring window
    */
   public synchronized float getHpsRate()
   {
      prune(System.currentTimeMillis());
      return _invocations.size() * 1000f / WINDOW_MS;
   }

   private void prune(long now)
   {
      while (!_invocations.isEmpty() && now - _invocations.getFirst().longValue() > WINDOW_MS) {
         _invocations.removeFirst();
      }
   }
}
