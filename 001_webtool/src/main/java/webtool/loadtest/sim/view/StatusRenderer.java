/*
 * Colours Status cells green for success and red for failure, drawing the text with the default
 * label renderer it extends.
 */
package webtool.loadtest.sim.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a {@link Status} cell: its text, green for success and red for failure.
 */
public class StatusRenderer extends DefaultTableCellRenderer
{
  private static final Color SUCCESS_COLOR = new Color(0, 128, 0);

  private static final Color FAILURE_COLOR = Color.RED;

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // Selected cells keep the colour set by the superclass call.
    if (value instanceof Status && !isSelected) {
      setForeground(((Status)value).isSuccess() ? SUCCESS_COLOR : FAILURE_COLOR);
    } else if (!isSelected) {
      // One label draws every cell, so without this reset a Status colour would leak into later
      // cells.
      setForeground(table.getForeground());
    }
    return this;
  }
}
