package com.ellelia.gui;


/**
 * An object onto which dragged objects can be dropped.
 */
public interface DropSite {
}
