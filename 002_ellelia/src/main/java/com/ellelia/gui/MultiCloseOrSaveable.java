package com.ellelia.gui;

import java.util.Iterator;

/**
 * Holds several items that can be closed or saved together.
 */
public interface MultiCloseOrSaveable {
  /**
   * The Closeable items held.
   */
  Iterator getCloseables();
}
