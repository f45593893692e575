package com.ellelia.swing;


/**
 * Enables and disables components.
 */
public class ComponentEnabler {
}
