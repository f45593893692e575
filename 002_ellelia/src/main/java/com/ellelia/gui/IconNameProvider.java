package com.ellelia.gui;

/**
 * Provides the name of the icon that represents an object.
 */
public interface IconNameProvider {
  String getIconName();
}
