package com.ellelia.gui;


/**
 * Creates the control that edits an object.
 */
public interface ControlFactory {
}
