package com.ellelia.gui;


/**
 * A dialog to send mail.
 */
public class MailDialog extends ModalDialog {
}
