package com.ellelia.gui;


/**
 * The scale of a graph.
 */
public class GraphScale {
}
