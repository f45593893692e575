package com.ellelia.gui;


/**
 * Helpers for popup menus.
 */
public class PopupUtil {
}
