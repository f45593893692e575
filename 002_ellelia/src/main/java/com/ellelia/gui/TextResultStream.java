package com.ellelia.gui;


/**
 * A stream into a TextResultWindow.
 */
public class TextResultStream {
}
