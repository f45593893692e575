package com.ellelia.gui;

/**
 * Provides the full name of the icon that represents an object.
 */
public interface IconFullNameProvider {
  String getIconFullName();
}
