package com.ellelia.gui;


/**
 * Creates tree nodes that adapt objects.
 */
public interface AdaptorFactory {
}
