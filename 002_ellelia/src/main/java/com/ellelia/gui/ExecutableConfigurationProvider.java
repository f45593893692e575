package com.ellelia.gui;


/**
 * Provides an ExecutableConfiguration.
 */
public interface ExecutableConfigurationProvider {
}
