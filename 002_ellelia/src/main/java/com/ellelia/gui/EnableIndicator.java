package com.ellelia.gui;

/**
 * Says whether the controls below it should be enabled.
 */
public interface EnableIndicator {
  boolean shouldEnable();
}
