/*
 * Builds a password prompt on ModalDialog, with a message label above a password field and OK and
 * Cancel buttons below. OK, or Enter in the field, copies the entered characters into result and
 * closes the dialog. Cancel closes without touching result.
 */
package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * Asks for a password in a modal dialog. getResult() gives the password entered, or null when
 * the dialog was cancelled.
 */
public class GetPasswordDialog extends ModalDialog {
  private static final int COLUMNS = 20;

  private final JPasswordField field = new JPasswordField(COLUMNS);
  private String result;

  public GetPasswordDialog(String title, String message) {
    super(title);
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.setBorder(new EmptyBorder(10, 10, 5, 10));
    panel.add(new JLabel(message), BorderLayout.NORTH);
    panel.add(field, BorderLayout.CENTER);
    getContentPane().add(panel, BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    JButton ok = new JButton(GuiConstants.get("ok"));
    ActionListener okAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // result stays null unless this runs, which is how a cancel is told apart from OK; OK with
        // an empty field gives "" rather than null.
        result = new String(field.getPassword());
        close();
      }
    };
    ok.addActionListener(okAction);
    // A JPasswordField fires an action on Enter, so Enter submits exactly like OK.
    field.addActionListener(okAction);
    JButton cancel = new JButton(GuiConstants.get("cancel"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    buttons.add(ok);
    buttons.add(cancel);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    doit();
  }

  /** The password entered, or null when cancelled. */
  public String getResult() {
    return result;
  }
}
