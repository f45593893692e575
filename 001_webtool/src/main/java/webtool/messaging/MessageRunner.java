package webtool.messaging;

import com.ellelia.api.Context;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.thread.timeout.TimeoutThreadPool;

import java.io.IOException;

import webtool.tool.ThreadRunner;

/**
 * Runs one request on a pool thread. The caller reads the outcome afterwards through isFinished
 * and getThrowable.
 */
public class MessageRunner implements ThreadRunner, Runnable
{
  /**
   * Amount of time to wait in addition to the timeout for this call
   */
  public static int RUNNER_THREAD_JOIN_DELAY = 200;

  /**
   * The message request to be sent
   */
  private RequestWrapper request;

  /**
   * The tool config to do the actual sending
   */
  private MessagingClientConfig config;

  /**
   * The batch context passed on to the tool config
   */
  private MessagingToolContext bc;

  /**
   * <code>true</code> if this thread completed without interruption
   */
  private boolean isFinished = false;

  /**
   * Exception if anything went wrong
   */
  private Throwable throwable = null;

  /**
   * Context for any tool state
   */
  private Context context;

  /**
   * Create a new thread runner to send the given request.
   * @param request request to send in the thread
   * @param config tool configuration to use for the request,
   * providing configuration, some interface implementations and some post-processing
   */
  public MessageRunner(RequestWrapper request, MessagingClientConfig config,
                       MessagingToolContext bc, Context context)
  {
    super();
    this.request = request;
    this.config = config;
    this.bc = bc;
    this.context = context;
  }

  /**
   * Send the request through the tool config.
   */
  public void run()
  {
    // isFinished becomes true only when invoke returns normally. An interruption leaves isFinished
    // false and throwable null. Other failures are stored in throwable, and only unexpected types
    // are logged.
    try
    {
      //invoke and finish
      config.invoke(request, bc, context);
      this.isFinished = true;
    }
    catch (InterruptedException ie)
    {
      //mark thread as not finished but do no further processing
      this.isFinished = false;
    }
    catch (IOException ioe)
    {
      this.throwable = ioe;
    }
    catch (DetailedMessageException dme)
    {
      this.throwable = dme;
    }
    catch (Throwable t)
    {
      Logger.getLogger().error(t);
      this.throwable = t;
    }
  }

  public boolean isFinished()
  {
    return this.isFinished;
  }

  public Throwable getThrowable()
  {
    return this.throwable;
  }

  public void startAndJoin(long timeout) throws InterruptedException
  {
    //run the thread and wait for its completion
    try
    {
      TimeoutThreadPool ttp = TimeoutThreadPool.getInstance();
      // A timeout of 0 or less means no limit, matching MessagingClient.getTimeout.
      if (timeout <= 0)
      {
        ttp.executeWithoutTimeout(this);
      }
      else
      {
        // The pool limit gets a margin beyond the request timeout. Example: 5000 becomes 5200.
        ttp.executeWithTimeout(this, timeout + RUNNER_THREAD_JOIN_DELAY);
      }
    }
    catch (InterruptedException ie)
    {
      // Restores the interrupt flag before rethrowing, so code further up still sees the
      // interruption.
      Thread.currentThread().interrupt();
      throw ie;
    }
  }

  public void timeoutOccurred()
  {
    config.timeoutOccurred();
  }
}
