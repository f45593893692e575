package com.ellelia.gui;


/**
 * Something whose transport can be disabled.
 */
public interface TransportDisabler {
}
