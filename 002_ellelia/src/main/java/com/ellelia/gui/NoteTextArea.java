package com.ellelia.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A note: a read-only text area that wraps its text at words and looks like a label.
 */
public class NoteTextArea extends JTextArea {
  // NON-NLS-START
  private static final String NL_LABEL_FONT = "Label.font";
  // NON-NLS-END

  public NoteTextArea(String text) {
    this(text, true);
  }

  /**
   * @param opaque whether the area paints its own background rather than its container's
   */
  public NoteTextArea(String text, boolean opaque) {
    super(text);
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(opaque);
    setFocusable(false);
    setFont(UIManager.getFont(NL_LABEL_FONT));
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }
}
