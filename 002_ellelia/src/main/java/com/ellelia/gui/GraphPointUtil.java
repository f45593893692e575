package com.ellelia.gui;


/**
 * Helpers for graph points.
 */
public class GraphPointUtil {
}
