/*
 * Edits an Argv as two grid-bag rows: the first argument in the executable field with a browse
 * button, and the remaining arguments as one string in the arguments field. The fields are filled
 * from the Argv when built and in setArgv, but edits reach the Argv only when setValues is called.
 * Both row builders share one mutable GridBagConstraints and bump its gridy before adding, so rows
 * stack in the order the constructor calls them, and a subclass that overrides addArgumentsControl
 * gets its row placed after the executable row.
 */
package com.ellelia.gui;

import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.Argv;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a command line (an Argv): the executable, with a browse button, and the arguments.
 * setValues() stores the fields into the Argv. Subclasses may show the arguments in another
 * way by overriding addArgumentsControl, which the constructor calls.
 */
public class ArgvControl extends JPanel {
  private static final char DEFAULT_EXECUTABLE_MNEMONIC = 'E';
  private static final char DEFAULT_ARGUMENTS_MNEMONIC = 'A';

  protected GridBagLayout bag = new GridBagLayout();
  protected GridBagConstraints c = new GridBagConstraints();
  protected Argv argv;
  protected JTextField executableField;
  protected JTextField argumentsField;
  protected JButton browseButton;
  protected DisableableTitledBorder border;

  public ArgvControl(Argv argv, String title) {
    this(argv, title, DEFAULT_EXECUTABLE_MNEMONIC, DEFAULT_ARGUMENTS_MNEMONIC);
  }

  public ArgvControl(Argv argv, String title, char executableMnemonic, char argumentsMnemonic) {
    // A null Argv is replaced with an empty one, so the other methods can use argv without
    // checking it.
    this.argv = (argv == null) ? new Argv() : argv;
    setLayout(bag);
    if (title != null) {
      border = new DisableableTitledBorder(title);
      setBorder(border);
    }
    c.insets = new Insets(2, 2, 2, 2);
    // Starts at -1 because each row builder increments gridy first, making the executable row 0
    // and the arguments row 1.
    c.gridy = -1;
    addExecutableControl(executableMnemonic);
    addArgumentsControl(argumentsMnemonic);
  }

  /** Adds the executable row: label, field and browse button. */
  protected void addExecutableControl(char mnemonic) {
    // The constraints are shared, so every setting this row needs is set again here rather than
    // relying on values a previous row left behind.
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    JLabel label = new JLabel(GuiConstants.get("executable"));
    label.setDisplayedMnemonic(mnemonic);
    bag.setConstraints(label, c);
    add(label);

    // An empty Argv shows an empty executable field.
    executableField = new JTextField(argv.size() > 0 ? argv.getArg(0) : "");
    ClipboardUtil.addMenu(executableField);
    label.setLabelFor(executableField);
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    bag.setConstraints(executableField, c);
    add(executableField);

    browseButton = new JButton(GuiConstants.get("browse"));
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(ArgvControl.this) == JFileChooser.APPROVE_OPTION) {
          // The chosen file's absolute path replaces the field; a cancelled dialog leaves the
          // field as it was.
          executableField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
      }
    });
    c.gridx = 2;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    bag.setConstraints(browseButton, c);
    add(browseButton);
  }

  /** Adds the arguments row: label and field. */
  protected void addArgumentsControl(char mnemonic) {
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    JLabel label = new JLabel(GuiConstants.get("arguments"));
    label.setDisplayedMnemonic(mnemonic);
    bag.setConstraints(label, c);
    add(label);

    argumentsField = new JTextField(argv.argsAsString());
    ClipboardUtil.addMenu(argumentsField);
    label.setLabelFor(argumentsField);
    c.gridx = 1;
    // Spanning two columns lets the arguments field reach under the browse button of the row
    // above.
    c.gridwidth = 2;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    bag.setConstraints(argumentsField, c);
    add(argumentsField);
  }

  public Argv getArgv() {
    return argv;
  }

  /** Shows another command line. */
  public void setArgv(Argv argv) {
    this.argv = (argv == null) ? new Argv() : argv;
    // The fields are checked for null because a subclass's addArgumentsControl may not create
    // argumentsField.
    if (executableField != null) {
      executableField.setText(this.argv.size() > 0 ? this.argv.getArg(0) : "");
    }
    if (argumentsField != null) {
      argumentsField.setText(this.argv.argsAsString());
    }
  }

  /** Stores the fields into the Argv. */
  public void setValues() {
    changeArgv();
  }

  /** Replaces the contents of the Argv with the executable and the arguments shown. */
  protected void changeArgv() {
    // Clearing first makes the fields replace the Argv's contents instead of appending to them.
    argv.removeAllElements();
    String exe = (executableField == null) ? "" : executableField.getText().trim();
    // A blank executable leaves the Argv empty and the arguments are dropped, e.g. an executable
    // of "  " with arguments "-v" gives an empty Argv.
    if (exe.length() > 0) {
      argv.addArg(exe);
      if (argumentsField != null) {
        argv.parseArgs(argumentsField.getText());
      }
    }
  }

  /** Listens for Enter in the fields. */
  public void addActionListener(ActionListener listener) {
    // The listener goes on both fields, so Enter in either one fires it; fields not created are
    // skipped.
    if (executableField != null) {
      executableField.addActionListener(listener);
    }
    if (argumentsField != null) {
      argumentsField.addActionListener(listener);
    }
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (executableField != null) {
      executableField.setEnabled(enabled);
    }
    if (argumentsField != null) {
      argumentsField.setEnabled(enabled);
    }
    if (browseButton != null) {
      browseButton.setEnabled(enabled);
    }
    if (border != null) {
      // The titled border is greyed or restored along with the fields when there is one.
      border.setEnabled(this, enabled);
    }
  }
}
