package com.ellelia.xtest.common.async;

/**
 * Says whether a request runs synchronously (the call returns when it is done) or
 * asynchronously (the call returns at once).
 */
public final class AsyncParams
{
  /** Run the request and return when it is done. */
  public static final AsyncParams SYNCH = new AsyncParams(false);
  /** Start the request and return at once. */
  public static final AsyncParams ASYNCH = new AsyncParams(true);

  private final boolean async;

  private AsyncParams(boolean async)
  {
    this.async = async;
  }

  public boolean isAsync()
  {
    return async;
  }
}
