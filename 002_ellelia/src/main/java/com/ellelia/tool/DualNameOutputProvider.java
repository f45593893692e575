package com.ellelia.tool;

/**
 * A named output provider that uses a different name in menus.
 */
public interface DualNameOutputProvider extends NamedOutputProvider {

  /**
   * Returns the name used for this provider in menus.
   */
  public String getOutputProviderMenuName();
}
