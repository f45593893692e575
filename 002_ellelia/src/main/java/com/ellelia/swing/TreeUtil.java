package com.ellelia.swing;


/**
 * Helpers for trees.
 */
public class TreeUtil {
}
