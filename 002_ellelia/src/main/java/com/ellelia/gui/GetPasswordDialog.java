package com.ellelia.gui;


/**
 * A dialog asking for a password.
 */
public class GetPasswordDialog extends ModalDialog {
}
