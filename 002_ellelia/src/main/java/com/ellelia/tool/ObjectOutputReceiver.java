package com.ellelia.tool;

/**
 * An output tool that shows objects passed to it (such as traffic) and must
 * be refreshed when its provider's objects change.
 */
public interface ObjectOutputReceiver {

  /**
   * Shows the current objects again.
   */
  public void refresh();
}
