package com.ellelia.gui;


/**
 * An object that is edited in an editor.
 */
public interface EditorInputObject {
}
