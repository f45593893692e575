package com.ellelia.gui;


/**
 * Provides the component that gets the focus next.
 */
public interface NextFocusProvider {
}
