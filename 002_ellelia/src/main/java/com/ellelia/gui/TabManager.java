package com.ellelia.gui;


/**
 * Manages tabs.
 */
public interface TabManager {
}
