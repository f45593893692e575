package com.ellelia.gui;

import com.ellelia.app.App;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A modal dialog, owned by the application console unless another owner is given. Subclasses
 * add their components and then call doit(), which packs, centres and shows the dialog. Escape
 * and the window's close box call close().
 */
public class ModalDialog extends JDialog {
  // NON-NLS-START
  private static final String NL_CLOSE_ACTION = "close";
  // NON-NLS-END

  public ModalDialog() {
    this("");
  }

  public ModalDialog(String title) {
    this(App.getAppConsole(), title);
  }

  /**
   * @param helpId the help page of the dialog
   */
  public ModalDialog(String title, String helpId) {
    this(title);
    if (helpId != null) {
      App.enableHelp(getRootPane(), helpId);
    }
  }

  public ModalDialog(Frame owner) {
    this(owner, "");
  }

  public ModalDialog(Frame owner, String title) {
    super(owner, title, true);
    init();
  }

  public ModalDialog(Dialog owner, String title) {
    super(owner, title, true);
    init();
  }

  private void init() {
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), NL_CLOSE_ACTION);
    getRootPane().getActionMap().put(NL_CLOSE_ACTION, new javax.swing.AbstractAction() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        close();
      }
    });
  }

  /** Packs, centres and shows the dialog; returns when it is closed. */
  protected void doit() {
    pack();
    App.centerDialog(this);
    setVisible(true);
  }

  /** Like doit(), with the packed size grown to at least the given width and height. */
  protected void doit(int minWidth, int minHeight) {
    pack();
    Dimension d = getSize();
    setSize(Math.max(d.width, minWidth), Math.max(d.height, minHeight));
    App.centerDialog(this);
    setVisible(true);
  }

  /** Hides and disposes of the dialog. */
  public void close() {
    setVisible(false);
    dispose();
  }
}
