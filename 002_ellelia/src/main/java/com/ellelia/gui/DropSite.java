package com.ellelia.gui;

import java.awt.Point;

/**
 * An object onto which dragged objects can be dropped.
 */
public interface DropSite {
  /**
   * Whether obj can be dropped at the location (which may be null).
   */
  boolean acceptsDrop(Point location, Object obj);

  /**
   * Drops obj at the location (which may be null).
   */
  void acceptDrop(Point location, Object obj);
}
