package webtool.path.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each entry of a list of scripts as its text; a script of several lines is shown on one
 * line, with its full text as the tool tip.
 */
public class TextCellRenderer extends DefaultListCellRenderer
{
  private static final long serialVersionUID = 1L;

  private static final char NL_NEWLINE = '\n';
  private static final char NL_RETURN = '\r';
  private static final char NL_SPACE = ' ';

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
    boolean cellHasFocus)
  {
    String text = String.valueOf(value);
    super.getListCellRendererComponent(list, text.replace(NL_RETURN, NL_SPACE).replace(NL_NEWLINE, NL_SPACE), index,
      isSelected, cellHasFocus);
    setToolTipText(text);
    return this;
  }
}
