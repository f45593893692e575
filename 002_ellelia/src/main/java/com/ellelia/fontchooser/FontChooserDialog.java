/*
 * Wraps the font chooser panel in a modal dialog owned by the application console, with OK and
 * Cancel buttons. Because the dialog is modal, show at the end of the constructor blocks until it
 * is hidden. OK, Cancel and closing the window each set done, which getResult polls; OK yields the
 * chooser's selection, while Cancel and closing yield the font the dialog started with.
 */
package com.ellelia.fontchooser;

import com.ellelia.app.App;
import com.ellelia.gui.DialogUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class FontChooserDialog extends JDialog {

  JButton okButton, cancelButton, applyButton;
  JPanel panel;
  Font result = null, oldFont;
  boolean done = false;
  FontChooser chooserPanel;

  /**
   * Waits in 50 millisecond sleeps until done is set, ignoring interrupts, then returns result.
   */
  public Font getResult () {
    while (!done)
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {}
    return result;
  }

  public FontChooserDialog () {
    this("Font Chooser", null);
  }

  public FontChooserDialog(SystemFonts systemFonts) {
    this("Font Chooser", systemFonts);
  }

  public FontChooserDialog (String title, SystemFonts systemFonts) {

    super(App.getApp().getConsole(), title, true);

    chooserPanel = new FontChooser(App.getAppConsole().getRootPane().getFont(), systemFonts);
    // Read after the chooser is built, so it is the font the chooser settled on; kept in oldFont
    // for Cancel and left in result if the window is simply closed.
    result = chooserPanel.getSelectedFont();
    oldFont = result;

    addWindowListener(new WindowAdapter() {
      public void windowClosing (WindowEvent e) {
        done = true;
      }
    });

    panel = new JPanel(new BorderLayout());
    panel.add(chooserPanel, BorderLayout.CENTER);
    JPanel buttonPanel = new JPanel(new FlowLayout());
    okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        setVisible(false);
        dispose();
        result = chooserPanel.getSelectedFont();
        done = true;
      }
    });
    buttonPanel.add(okButton);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        setVisible(false);
        dispose();
        result = oldFont;
        done = true;
      }
    });
    buttonPanel.add(cancelButton);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    getContentPane().add(panel);
    pack();
    DialogUtil.centerDialog(App.getApp().getConsole(), this);
    // Modal, so this call returns only once a button or the window close hides the dialog.
    show();
  }
}
