package com.ellelia.gui;


/**
 * Something whose contents can be saved.
 */
public interface Saveable {
}
