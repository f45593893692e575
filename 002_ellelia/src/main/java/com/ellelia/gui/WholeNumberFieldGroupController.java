package com.ellelia.gui;

/**
 * Decides whether a field of a group of WholeNumberFields may change its value.
 */
public interface WholeNumberFieldGroupController {
  boolean allowFieldValueChange(WholeNumberField field, int newValue, int oldValue);
}
