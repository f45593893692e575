package com.ellelia.gui;


/**
 * A message dialog with details.
 */
public class DetailedMessageDialog extends ModalDialog {
}
