package com.ellelia.gui;


/**
 * Finds tree paths.
 */
public class TreePathFinder {
}
