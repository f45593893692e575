package com.ellelia.gui;


/**
 * Something that can be shown or hidden.
 */
public interface Hideable {
}
