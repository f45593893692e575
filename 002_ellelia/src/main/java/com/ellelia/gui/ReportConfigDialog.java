package com.ellelia.gui;


/**
 * A dialog for report settings.
 */
public class ReportConfigDialog extends ModalDialog {
}
