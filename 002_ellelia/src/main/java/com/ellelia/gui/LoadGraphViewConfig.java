package com.ellelia.gui;


/**
 * Configuration of a load graph view.
 */
public interface LoadGraphViewConfig {
}
