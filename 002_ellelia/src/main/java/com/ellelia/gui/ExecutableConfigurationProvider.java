package com.ellelia.gui;

/**
 * Provides the ExecutableConfiguration selected by the user.
 */
public interface ExecutableConfigurationProvider {
  ExecutableConfiguration getSelectedConfiguration();
}
