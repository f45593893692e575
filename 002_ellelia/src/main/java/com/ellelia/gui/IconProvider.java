package com.ellelia.gui;

import javax.swing.Icon;

/**
 * Provides the icon that represents an object.
 */
public interface IconProvider {
  Icon getIcon();
}
