package com.ellelia.tool;

/**
 * An object that may hold an {@link AggregateOutputProvider}.
 */
public interface AggregateOutputProviderProvider {

  /**
   * Returns the aggregate output provider, or null if there is none.
   */
  public AggregateOutputProvider getAggregateOutputProvider();
}
