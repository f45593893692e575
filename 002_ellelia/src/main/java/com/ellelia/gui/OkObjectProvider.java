package com.ellelia.gui;

/**
 * Provides the object chosen when OK is pressed.
 */
public interface OkObjectProvider {
  Object getOkObject();
}
