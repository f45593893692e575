package com.ellelia.gui;


/**
 * A window that shows results, and writes them as text or HTML.
 */
public abstract class ResultWindow {
}
