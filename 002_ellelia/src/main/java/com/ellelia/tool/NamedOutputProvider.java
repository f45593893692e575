package com.ellelia.tool;

/**
 * An output provider with a name, shown where the outputs are listed.
 */
public interface NamedOutputProvider extends OutputProvider {

  /**
   * Returns the name of this output provider.
   */
  public String getOutputProviderName();
}
