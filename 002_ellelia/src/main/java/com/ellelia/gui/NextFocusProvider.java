package com.ellelia.gui;

import java.awt.Component;

/**
 * Provides the component that gets the focus next.
 */
public interface NextFocusProvider {
  Component getNextFocus();
}
