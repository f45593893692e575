package com.ellelia.swing;


/**
 * Creates popup menus.
 */
public interface PopupMenuFactory {
}
