package com.ellelia.tool;

/**
 * An output provider provider with a name, grouping its providers in menus.
 */
public interface NamedOutputProviderProvider extends OutputProviderProvider {

  /**
   * Returns the name of this group of output providers.
   */
  public String getOutputProviderProviderName();
}
