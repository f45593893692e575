package com.ellelia.gui;


/**
 * Notified when a legend entry is changed.
 */
public interface LegendListener extends java.util.EventListener {
}
