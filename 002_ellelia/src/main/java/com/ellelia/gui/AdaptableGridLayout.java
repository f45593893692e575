package com.ellelia.gui;


/**
 * A grid layout.
 */
public class AdaptableGridLayout extends java.awt.GridLayout {
}
