package com.ellelia.gui;


/**
 * An object that shows its results in a ResultWindow.
 */
public interface ResultWindowUser {
}
