package com.ellelia.gui;


/**
 * Controls the nodes of a configuration tree.
 */
public abstract class NodeController {
}
