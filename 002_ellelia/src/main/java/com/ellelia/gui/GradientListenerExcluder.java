package com.ellelia.gui;


/**
 * Marks components that gradient panels should leave alone.
 */
public interface GradientListenerExcluder {
}
