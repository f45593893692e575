package com.ellelia.gui;


/**
 * Provides a component.
 */
public interface ComponentProvider {
}
