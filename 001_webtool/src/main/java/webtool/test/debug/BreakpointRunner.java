/*
 * Holds each thread that runs it at a breakpoint until another thread calls resume(). run() adds
 * the runner to a static shared list, tells the static observer it was hit, then waits on its own
 * lock; once released it leaves the list, and the last runner to leave reports that all
 * breakpoints are released.
 */
package webtool.test.debug;

import java.util.List;
import java.util.Vector;

public class BreakpointRunner implements Runnable
{
    private final Object lock = new Object();

    private boolean resumed = false;

    private static BreakpointObserver hitObserver;

    private static final List<BreakpointRunner> waitingRunners = new Vector<BreakpointRunner>();

    public void run()
    {
        synchronized (lock)
        {
            resumed = false;
            waitingRunners.add(this);
            breakpointHit();
            // Interrupts are swallowed and wakeups rechecked, so only resume() ends the wait.
            while (!resumed)
            {
                try
                {
                    lock.wait();
                }
                catch (InterruptedException ignore)
                {
                }
            }
            boolean noneWaiting;
            // Removal and the emptiness check share the list's lock, so exactly one leaving runner
            // sees it empty.
            synchronized (waitingRunners)
            {
                waitingRunners.remove(this);
                noneWaiting = waitingRunners.isEmpty();
            }
            if (noneWaiting)
            {
                breakpointsReleased();
            }
        }
    }

    public void resume()
    {
        synchronized (lock)
        {
            resumed = true;
            lock.notifyAll();
        }
    }

    public static void setHitObserver(BreakpointObserver observer)
    {
        BreakpointRunner.hitObserver = observer;
    }

    /**
     * Returns null when no runner is waiting.
     */
    public static BreakpointRunner getFirstWaitingRunner()
    {
        BreakpointRunner waitingRunner = null;
        if (waitingRunners.size() > 0)
        {
            waitingRunner = (BreakpointRunner) waitingRunners.get(0);
        }
        return waitingRunner;
    }

    private void breakpointHit()
    {
        if (hitObserver != null)
        {
            hitObserver.breakpointHit(this);
        }
    }

    private void breakpointsReleased()
    {
        if (hitObserver != null)
        {
            hitObserver.breakpointsReleased();
        }
    }
}
