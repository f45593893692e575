package com.ellelia.util;

/**
 * A saved state (of a view, a selection ...) that can be put back.
 */
public interface RestorableState {

  /**
   * Puts the saved state back.
   */
  void restore();

  /**
   * @return the position the state was saved for
   */
  int getIndex();
}
