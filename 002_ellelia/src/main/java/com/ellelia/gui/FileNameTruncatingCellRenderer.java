package com.ellelia.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders file names (or locations) in lists and combo boxes shortened in the middle when
 * they are long, with the full name as tool tip.
 */
public class FileNameTruncatingCellRenderer extends DefaultListCellRenderer {
  // NON-NLS-START
  private static final String NL_ELLIPSIS = "...";
  // NON-NLS-END
  private static final int MAX_LENGTH = 60;

  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    String text = (value == null) ? "" : value.toString();
    setToolTipText(text.length() > 0 ? text : null);
    setText(truncate(text));
    return this;
  }

  /** Keeps the start and the end of a long name, e.g. "C:/a/b/.../x/file.wsdl". */
  public static String truncate(String text) {
    if (text.length() <= MAX_LENGTH) {
      return text;
    }
    int keep = (MAX_LENGTH - NL_ELLIPSIS.length()) / 2;
    return text.substring(0, keep) + NL_ELLIPSIS + text.substring(text.length() - keep);
  }
}
