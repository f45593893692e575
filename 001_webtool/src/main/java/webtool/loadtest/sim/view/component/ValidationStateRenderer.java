/*
 * Colours ValidationState cells green when valid and red when not, drawing the text with the
 * default label renderer it extends.
 */
package webtool.loadtest.sim.view.component;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a {@link ValidationState} cell: green when valid, red when not.
 */
public class ValidationStateRenderer extends DefaultTableCellRenderer
{
  private static final Color VALID_COLOR = new Color(0, 128, 0);

  private static final Color INVALID_COLOR = Color.RED;

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // Selected cells keep the colour set by the superclass call.
    if (value instanceof ValidationState && !isSelected) {
      setForeground(((ValidationState)value).isValid() ? VALID_COLOR : INVALID_COLOR);
    } else if (!isSelected) {
      // One label draws every cell, so without this reset a validation colour would leak into
      // later cells.
      setForeground(table.getForeground());
    }
    return this;
  }
}
