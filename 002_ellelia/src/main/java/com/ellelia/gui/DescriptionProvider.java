package com.ellelia.gui;

/**
 * Provides the description shown by a DescriptionPanel.
 */
public interface DescriptionProvider {
  String getDescriptionHeader();

  String[] getDescriptionText();
}
