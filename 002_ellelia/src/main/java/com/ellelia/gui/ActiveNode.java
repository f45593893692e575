package com.ellelia.gui;


/**
 * A tree node that reacts to the user.
 */
public interface ActiveNode {
}
