package com.ellelia.gui;


/**
 * A component that edits a document.
 */
public interface Editor {
}
