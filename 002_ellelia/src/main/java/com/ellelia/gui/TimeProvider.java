package com.ellelia.gui;


/**
 * Provides a time.
 */
public interface TimeProvider {
}
