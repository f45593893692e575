package com.ellelia.gui;


/**
 * Holds several items that can be closed or saved together.
 */
public interface MultiCloseOrSaveable {
}
