/*
 * Modal dialog that shows an Applyable control above a single OK button. Pressing OK calls the
 * control's apply, then closes the dialog only if canClose returns true, which subclasses can
 * override to keep it open.
 */
package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SimpleControlDialog extends ModalDialog {
  protected Applyable control;

  public SimpleControlDialog(Applyable control, String title) {
    super(title);
    this.control = control;

    getContentPane().setLayout(new BorderLayout());

    JPanel userChoicePanel = new JPanel();

    // The cast requires the Applyable passed in to also be an AWT Component, or this throws
    // ClassCastException.
    getContentPane().add(BorderLayout.CENTER, (Component) control);

    Button okButton = new Button("OK");
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        onOk();
      }
    });
    userChoicePanel.add(okButton);

    getContentPane().add(BorderLayout.SOUTH, userChoicePanel);
  }

  protected boolean canClose() {
    return true;
  }

  protected void onOk() {
    control.apply();
    if (canClose()) {
      close();
    }
  }

}
