package com.ellelia.gui;


/**
 * Something that can be closed, after it agrees to close.
 */
public interface Closeable {
}
