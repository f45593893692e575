package webtool.xml.assertion.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the assertion table; the name cells of assertion groups are shown in bold.
 */
public class AssertionTableCellRenderer extends DefaultTableCellRenderer
{
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column)
  {
    Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    Font font = table.getFont();
    if (font != null) {
      boolean group = value instanceof AssertionTableCell && ((AssertionTableCell)value).isGroup();
      c.setFont(group ? font.deriveFont(Font.BOLD) : font.deriveFont(Font.PLAIN));
    }
    return c;
  }
}
