package com.ellelia.gui;


/**
 * Provides an icon.
 */
public interface IconProvider {
}
