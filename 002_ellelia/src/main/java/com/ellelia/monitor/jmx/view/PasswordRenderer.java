package com.ellelia.monitor.jmx.view;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a password cell as dots. The same field serves as the cell's editor,
 * so what is typed is what is shown.
 */
public class PasswordRenderer extends JPasswordField implements TableCellRenderer {

  private static final long serialVersionUID = 1L;

  public PasswordRenderer() {
    setBorder(null);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    if (isSelected) {
      setBackground(table.getSelectionBackground());
      setForeground(table.getSelectionForeground());
    } else {
      setBackground(table.getBackground());
      setForeground(table.getForeground());
    }
    return this;
  }
}
