package com.ellelia.util;

/**
 * An object the user can switch off and on.
 */
public interface DisableProvider {

  boolean isEnabled();

  void setEnabled(boolean enabled);
}
