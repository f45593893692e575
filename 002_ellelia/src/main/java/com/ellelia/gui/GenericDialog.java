package com.ellelia.gui;


/**
 * A general dialog.
 */
public class GenericDialog extends OkCancelDialog {
}
