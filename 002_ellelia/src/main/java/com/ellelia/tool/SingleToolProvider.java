package com.ellelia.tool;

/** SingleToolProviders resolve to a Tool.
 */

public interface SingleToolProvider
{
  /**
   * Returns the Tool this provider resolves to.
   */
  public abstract Tool getTool();
}
