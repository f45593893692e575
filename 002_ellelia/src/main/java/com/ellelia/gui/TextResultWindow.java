package com.ellelia.gui;


/**
 * A ResultWindow that shows text.
 */
public class TextResultWindow extends ResultWindow {
}
