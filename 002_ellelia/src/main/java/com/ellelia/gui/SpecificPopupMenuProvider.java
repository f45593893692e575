package com.ellelia.gui;


/**
 * Provides a popup menu for a specific object.
 */
public interface SpecificPopupMenuProvider {
}
