package com.ellelia.simulator.view.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the "allow hit per second throttling" column as a check box; a
 * cell without a Boolean (such as the total row) is empty.
 */
public class AllowHpsThrottlingRenderer implements TableCellRenderer, CellRendererConstants {

  public AllowHpsThrottlingRenderer() {
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    if (!(value instanceof Boolean)) {
      JLabel l = new JLabel();
      l.setBorder(singleCellBorder);
      return l;
    }
    JCheckBox b = new JCheckBox();
    b.setSelected(((Boolean) value).booleanValue());
    b.setHorizontalAlignment(JCheckBox.CENTER);
    b.setBackground(table.getBackground());
    b.setBorderPainted(true);
    b.setBorder(singleCellBorder);
    return b;
  }
}
