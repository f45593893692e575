package com.ellelia.gui;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * A text field that only displays text: not editable, without border, in the colours of the
 * component it sits in. The text can still be selected and copied.
 */
public class DisplayField extends JTextField {
  private final Component parent;

  public DisplayField(Component parent) {
    this.parent = parent;
    setEditable(false);
    setBorder(new EmptyBorder(1, 2, 1, 2));
    if (parent != null) {
      setBackground(parent.getBackground());
      setForeground(parent.getForeground());
    }
  }

  public void updateUI() {
    super.updateUI();
    if (parent != null) {
      setBackground(parent.getBackground());
    }
  }

  /** Shows the text from its start, with the whole text as tool tip. */
  public void setText(String text) {
    super.setText(text);
    setCaretPosition(0);
    setToolTipText((text == null || text.length() == 0) ? null : text);
  }
}
