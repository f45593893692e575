package com.ellelia.gui;


/**
 * Something that objects can be pasted into.
 */
public interface Pasteable {
}
