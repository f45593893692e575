/*
 * Polls a WaitActionRunnable once a second until it reports done, throwing TimeoutException once
 * the elapsed time passes the limit. It then sleeps an extra exit period and returns the total
 * elapsed whole seconds.
 */
package webtool.loadtest.app.test.wait;

import com.ellelia.concurrent.TimeoutException;
import com.ellelia.simulator.TimeConstants;

public class WaitAction implements TimeConstants
{
	public static final int DEFAULT_TIMEOUT_SEC = 30;
	public static final int DEFAULT_EXIT_WAIT_SEC = 3;
	
	public WaitAction()
	{
		
	}
	
	public int wait(WaitActionRunnable runnable) throws TimeoutException, Exception
	{
		return wait(runnable, DEFAULT_TIMEOUT_SEC, DEFAULT_EXIT_WAIT_SEC);
	}
	
	public int wait(WaitActionRunnable runnable, int timeoutSec, int exitWaitSec) throws TimeoutException, Exception
	{
		long startTime = System.currentTimeMillis();
		
		while(!runnable.done())
		{
			if(System.currentTimeMillis() - startTime > timeoutSec * 1000L)
				throw new TimeoutException(timeoutSec * 1000L);
			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException ignored)
			{
			}				
		}
		
		try
		{
			// allow some time after exit.
			Thread.sleep(1000L * exitWaitSec);
		}
		catch (InterruptedException ignored)
		{
		}    				
		
		// Truncated seconds, including the exit wait: done on the third check with exitWaitSec 3
		// gives checks at about 0, 1 and 2 s, then 3 s more, so 5.
		return (int) ((System.currentTimeMillis() - startTime) / 1000L);
	}
}
