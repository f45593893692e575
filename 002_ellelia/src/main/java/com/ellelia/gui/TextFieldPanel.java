package com.ellelia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.ellelia.swing.ClipboardUtil;

/**
 * A label followed by a text field, and optionally a browse button that fills the field with
 * a chosen file (or directory, after setBrowseDir(true)). Components added later go after these,
 * on the same line. TextFieldListeners hear of every change of the text.
 */
public class TextFieldPanel extends JPanel {
  protected JLabel label;
  protected JTextField textField;
  protected JButton browseButton;
  private boolean browseDir = false;
  private Vector<javax.swing.filechooser.FileFilter> filters = new Vector<javax.swing.filechooser.FileFilter>();
  private Vector<TextFieldListener> listeners = new Vector<TextFieldListener>();

  public TextFieldPanel(String labelText, String text) {
    this(labelText, text, null, false);
  }

  /**
   * @param browseLabel the label of a browse button, or null for none
   */
  public TextFieldPanel(String labelText, String text, String browseLabel) {
    this(labelText, text, browseLabel, false);
  }

  /**
   * @param password whether the field hides what is typed
   */
  public TextFieldPanel(String labelText, String text, boolean password) {
    this(labelText, text, null, password);
  }

  private TextFieldPanel(String labelText, String text, String browseLabel, boolean password) {
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    label = new JLabel(labelText == null ? "" : labelText);
    textField = password ? new JPasswordField(text) : new JTextField(text);
    if (!password) {
      ClipboardUtil.addMenu(textField);
    }
    label.setLabelFor(textField);
    if (labelText != null) {
      add(label);
    }
    add(textField);
    if (browseLabel != null) {
      browseButton = new JButton(browseLabel);
      browseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          browse();
        }
      });
      add(browseButton);
    }
    textField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        alertTextFieldListeners();
      }

      public void removeUpdate(DocumentEvent e) {
        alertTextFieldListeners();
      }

      public void changedUpdate(DocumentEvent e) {
        alertTextFieldListeners();
      }
    });
  }

  /** Lets the user choose a file (or directory) and puts its path in the field. */
  protected void browse() {
    JFileChooser chooser = new JFileChooser();
    String current = getText();
    if (current != null && current.length() > 0) {
      chooser.setSelectedFile(new File(current));
    }
    for (javax.swing.filechooser.FileFilter filter : filters) {
      chooser.addChoosableFileFilter(filter);
    }
    if (browseDir) {
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      setText(chooser.getSelectedFile().getAbsolutePath());
    }
  }

  /** Adds a filter the browse button's file chooser offers. */
  public void addChoosableFileFilter(javax.swing.filechooser.FileFilter filter) {
    filters.add(filter);
  }

  /** With true, the browse button chooses directories rather than files. */
  public void setBrowseDir(boolean browseDir) {
    this.browseDir = browseDir;
  }

  public String getText() {
    return textField.getText();
  }

  public void setText(String text) {
    textField.setText(text);
  }

  public JTextField getTextField() {
    return textField;
  }

  public JLabel getLabel() {
    return label;
  }

  /** Sets the mnemonic of the label, which moves the focus to the field. */
  public void setMnemonic(char mnemonic) {
    label.setDisplayedMnemonic(mnemonic);
  }

  public void addTextFieldListener(TextFieldListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeTextFieldListener(TextFieldListener listener) {
    listeners.remove(listener);
  }

  /** Listens for Enter in the field. */
  public void addActionListener(ActionListener listener) {
    textField.addActionListener(listener);
  }

  protected void alertTextFieldListeners() {
    for (TextFieldListener listener : new Vector<TextFieldListener>(listeners)) {
      listener.textChanged();
    }
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    label.setEnabled(enabled);
    textField.setEnabled(enabled);
    if (browseButton != null) {
      browseButton.setEnabled(enabled);
    }
  }
}
