package com.ellelia.gui;


/**
 * A named setting that can build the control which edits it.
 */
public interface ApplyableConfiguration {
}
