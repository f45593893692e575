package com.ellelia.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A label of several lines: the text is shown as given, line by line, and wrapped at words.
 */
public class MultilineLabel extends JTextArea {
  // NON-NLS-START
  private static final String NL_LABEL_FONT = "Label.font";
  private static final String NL_LABEL_FOREGROUND = "Label.foreground";
  // NON-NLS-END

  public MultilineLabel(String text) {
    super(text);
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(false);
    setFocusable(false);
    setBorder(null);
    setFont(UIManager.getFont(NL_LABEL_FONT));
    setForeground(UIManager.getColor(NL_LABEL_FOREGROUND));
  }
}
