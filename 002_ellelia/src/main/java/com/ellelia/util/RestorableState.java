package com.ellelia.util;

/**
 * A saved state (of a view, a selection, a deleted node ...) that can be put back.
 */
public interface RestorableState {

  /**
   * Puts the saved state back.
   */
  void restore();

  /**
   * @return the position the state was saved at; states are restored in ascending order.
   * States not tied to a position all keep position 0.
   */
  default int getIndex() {
    return 0;
  }
}
