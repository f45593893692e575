package com.ellelia.gui;

/**
 * Something that can be shown or hidden, such as a tab.
 */
public interface Hideable {
  String getName();

  boolean isVisible();

  void setVisible(boolean visible);

  /**
   * Whether hiding is not allowed.
   */
  boolean disableHideable();

  /**
   * The position among its siblings.
   */
  int getIndex();
}
