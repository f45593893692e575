package com.ellelia.gui;


/**
 * Helpers for icons.
 */
public class IconUtil {
}
