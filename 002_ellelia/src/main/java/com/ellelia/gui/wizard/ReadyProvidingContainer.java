package com.ellelia.gui.wizard;


/**
 * A wizard container that says whether it is ready.
 */
public interface ReadyProvidingContainer {
}
