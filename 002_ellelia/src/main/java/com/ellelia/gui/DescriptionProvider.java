package com.ellelia.gui;


/**
 * Provides a description for a DescriptionPanel.
 */
public interface DescriptionProvider {
}
