package com.ellelia.tool;

import java.util.List;

/**
 * An output object that groups its output providers into named groups,
 * each shown as a sub-menu where outputs are added.
 */
public interface AggregateOutputProvider {

  /**
   * Returns the named groups of output providers, in menu order.
   */
  public List<NamedOutputProviderProvider> getNamedOutputProviderProviders();
}
