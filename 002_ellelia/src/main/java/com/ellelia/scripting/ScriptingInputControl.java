/*
 * Swing panel that edits a ScriptingInput in two grid rows: a file radio button beside a
 * ScriptingFileInputControl, and a text radio button beside the editor built by the input's text
 * input. Both buttons share a ButtonGroup and a listener that enables only the chosen editor and
 * writes the choice to the input immediately. apply() copies the edited text and file into the
 * existing input, while createScriptingInput() builds a new input from the selected mode only,
 * parented to the edited one.
 */
package com.ellelia.scripting;

import com.ellelia.gui.Applyable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class ScriptingInputControl extends JPanel implements Applyable {
  private ScriptingInput scriptingInput;

  private JRadioButton fileButton;
  private JRadioButton textButton;

  private ScriptingFileInputControl fileControl;
  private ScriptingTextInputControl textControl;

  public ScriptingInputControl(ScriptingInput input) {
    scriptingInput = input;

    GridBagLayout bag = new GridBagLayout();
    setLayout(bag);
    GridBagConstraints c = new GridBagConstraints();

    // RELATIVE placement lays components out left to right; a REMAINDER width ends each row.
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;

    setBorder(new EmptyBorder(4, 4, 4, 4));

    // file

    c.insets = new Insets(2, 2, 2, 2);
    c.gridwidth = 1;
    fileButton = new JRadioButton(ScriptingConstants.get("file")); //$NON-NLS-1$
    c.weightx = 0;
    bag.setConstraints(fileButton, c);
    add(fileButton);

    fileControl = new ScriptingFileInputControl(input);
    // The editor ends the file row, and weightx 1 gives the extra width to the editors rather than
    // the buttons.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1;
    bag.setConstraints(fileControl, c);
    add(fileControl);

    textButton = new JRadioButton(ScriptingConstants.get("text")); //$NON-NLS-1$
    c.gridwidth = 1;
    // The text row takes the vertical space; GridBag uses the row's largest weighty, which is 2
    // here, and BOTH fill lets the text editor grow in both directions.
    c.weighty = 1;
    c.weightx = 0;
    bag.setConstraints(textButton, c);
    add(textButton);
    textControl = scriptingInput.getTextInput().createScriptingTextInputControl();
    c.weighty = 2;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    bag.setConstraints(textControl, c);
    add(textControl);

    // button group

    ButtonGroup group = new ButtonGroup();
    group.add(fileButton);
    group.add(textButton);
    ActionListener buttonListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        fileControl.setEnabled(fileButton.isSelected());
        textControl.setEnabled(textButton.isSelected());
        // The mode change reaches the input as soon as a button is clicked, without waiting for
        // apply().
        scriptingInput.setUseText(textButton.isSelected());
      }
    };
    fileButton.addActionListener(buttonListener);
    textButton.addActionListener(buttonListener);
    if (scriptingInput.getUseText()) {
      textButton.setSelected(true);
    } else {
      fileButton.setSelected(true);
    }
    // Called once with a null event to match the enabled state to the initial selection; the
    // listener never reads the event.
    buttonListener.actionPerformed(null);
  }

  /**
   * Text is applied first, then the file location is always taken from the file editor, and the
   * mode comes last from the selected button.
   */
  public void apply() {
    textControl.apply();
    scriptingInput.setFile(fileControl.createRelativeLocation());
    scriptingInput.setUseText(textButton.isSelected());
  }

  public ScriptingInput createScriptingInput() {
    ScriptingInput ret = null;
    if (textButton.isSelected()) {
      ret = new ScriptingInput(textControl.createScriptingTextInput());
    } else {
      ret = new ScriptingInput(fileControl.createRelativeLocation());
    }
    // The edited input becomes the new object's parent branch.
    ret.setParentBranch(scriptingInput);
    return ret;
  }

  public void addActionListener(ActionListener listener) {
    textButton.addActionListener(listener);
    fileButton.addActionListener(listener); // so that we can process actions for the text or the file
  }

  public ScriptingTextInputControl getTextControl() {
    return this.textControl;
  }

  public void connectControls(ScriptedCodeControl codeControl) {
    textControl.connect(codeControl);
    fileControl.connect(codeControl);
  }

  /**
   * Only the editor for the input's current mode changes state; the other keeps whatever the
   * button listener last set.
   */
  public void setEnabled(boolean enabled) {
    fileButton.setEnabled(enabled);
    textButton.setEnabled(enabled);

    if (scriptingInput.useText) {
      textControl.setEnabled(enabled);
    } else {
      fileControl.setEnabled(enabled);
    }
  }
}
