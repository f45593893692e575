/*
 * Swing panel that edits an ApplyableBooleanConfiguration. When a second description exists it
 * shows two grouped radio buttons, where selecting the first means true; otherwise it shows a
 * single checkbox. Values are flipped on the way in (constructor, setValue) and flipped again on
 * the way out (getValue), so apply writes back the configuration's stored sense. setEnabled passes
 * the state to whichever widgets exist and to the titled border.
 */
package com.ellelia.gui;

import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ApplyableBooleanConfigurationControl extends JPanel
  implements Applyable
{
  private ApplyableBooleanConfiguration config;
  private JCheckBox checkBox;
  private JRadioButton firstButton;
  private JRadioButton secondButton;
  private DisableableTitledBorder border;

  public ApplyableBooleanConfigurationControl(ApplyableBooleanConfiguration config, Branch parentBranch)
  {
    super(new BorderLayout());

    this.border = new DisableableTitledBorder(config.getName());
    setBorder(this.border);
    this.config = config;

    String firstDescription = config.getFirstDescription();
    String secondDescription = config.getSecondDescription();

    // Example: stored true with inverted set gives displayed false, so the checkbox starts
    // unchecked; getValue on that unchecked box flips back to true.
    boolean value = config.getValue();
    if (config.isInverted()) {
      value = !value;
    }

    // A null second description selects checkbox mode, with the first description as its label.
    if (secondDescription != null) {
      this.firstButton = new JRadioButton(firstDescription, value);
      this.secondButton = new JRadioButton(secondDescription, !value);
      ButtonGroup bg = new ButtonGroup();
      bg.add(this.firstButton);
      bg.add(this.secondButton);
      add(this.firstButton, "West");
      add(this.secondButton);
    } else {
      this.checkBox = new JCheckBox(firstDescription, value);
      add(this.checkBox);
    }
  }

  public void apply()
  {
    this.config.setValue(getValue());
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    if (this.checkBox != null)
      this.checkBox.setEnabled(enabled);
    if (this.firstButton != null)
      this.firstButton.setEnabled(enabled);
    if (this.secondButton != null)
      this.secondButton.setEnabled(enabled);
    this.border.setEnabled(this, enabled);
  }

  public boolean getValue() {
    // Defaults to true when neither widget set exists, which is logged. The inversion below is
    // still applied, so the result becomes false when inverted.
    boolean selected = true;
    if (this.checkBox != null)
      selected = this.checkBox.isSelected();
    else if ((this.firstButton != null) && (this.secondButton != null))
      selected = this.firstButton.isSelected();
    else {
      AppLogger.firewall("Something not right!");
    }
    if (this.config.isInverted()) {
      selected = !selected;
    }
    return selected;
  }

  public void setValue(boolean value)
  {
    // This flip mirrors getValue, so setValue(getValue()) leaves the widgets unchanged.
    if (this.config.isInverted()) {
      value = !value;
    }
    if (this.checkBox != null)
      this.checkBox.setSelected(value);
    else if ((this.firstButton != null) && (this.secondButton != null)) {
      this.firstButton.setSelected(value);
      this.secondButton.setSelected(!value);
    } else {
      AppLogger.firewall("Something not right!");
    }
  }
  /**
   * Attaches only to the radio buttons; in checkbox mode both are null, so call this only when a
   * second description was given.
   */
  public void addActionListeners(ActionListener listener) {
    this.firstButton.addActionListener(listener);
    this.secondButton.addActionListener(listener);
  }
}
