package com.ellelia.tool;

import com.ellelia.api.Context;

/**
 * Callback that a Redirector passes its input on to when it is applied.
 */
public interface RedirectionConsumer
{
  /**
   * The returned value becomes the Redirector's applyTool result.
   */
  Object redirected( ToolUsable input, BatchContext batchContext, Context context ) throws InterruptedException;
  
  /**
   * @return whether the Redirector using this consumer is a success indicator
   */
  public boolean isSuccessIndicator();
}
