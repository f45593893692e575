package com.ellelia.gui;

/**
 * A control whose edited values can be written back to the object they came from.
 */
public interface Applyable {
  /**
   * Writes the values shown in the control back to the edited object.
   */
  void apply();
}
