package com.ellelia.gui;

/**
 * Provides the ToolControl it holds.
 */
public interface ToolControlProvider {
  ToolControl getToolControl();
}
