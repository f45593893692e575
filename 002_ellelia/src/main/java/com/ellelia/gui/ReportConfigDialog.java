/*
 * Shows a ReportConfigPanel for a report configuration in a modal dialog with OK and Cancel
 * buttons. OK applies the panel to the configuration, marks it custom, adds it to the report
 * preferences when there are any and closes with isOk() true. Cancel closes without touching the
 * configuration or the preferences.
 */
package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Edits a report configuration in a modal dialog. OK stores the configuration in the report
 * preferences; isOk() then says so.
 */
public class ReportConfigDialog extends ModalDialog {
  private final ReportConfig config;
  private final ReportPreferences prefs;
  private final ReportConfigPanel panel;
  private boolean ok = false;

  public ReportConfigDialog(ReportConfig config, ReportPreferences prefs) {
    super(ReportConfig.STR_CONFIG);
    this.config = config;
    this.prefs = prefs;
    panel = config.createControl();
    panel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(panel, BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    JButton okButton = new JButton(GuiConstants.get("ok"));
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOk();
      }
    });
    JButton cancel = new JButton(GuiConstants.get("cancel"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    buttons.add(okButton);
    buttons.add(cancel);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Enter anywhere in the dialog acts as OK.
    getRootPane().setDefaultButton(okButton);
    doit();
  }

  protected void onOk() {
    // A name that is empty after trimming leaves the dialog open with nothing applied.
    if (panel.getConfigName().length() == 0) {
      return;
    }
    // The panel must be applied first, because addConfiguration replaces a stored configuration of
    // the same name, and that name comes from the panel.
    panel.apply();
    config.setIsCustom(true);
    if (prefs != null) {
      prefs.addConfiguration(config);
    }
    ok = true;
    close();
  }

  /** Whether the dialog was closed with OK. */
  public boolean isOk() {
    return ok;
  }
}
