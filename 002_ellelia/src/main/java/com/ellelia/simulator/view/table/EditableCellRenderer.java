package com.ellelia.simulator.view.table;

import com.ellelia.simulator.view.ScenarioTablesSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * Base of the scenario summary renderers: cells the user can edit get the
 * editable color, the first column and the last (total) row are bold.
 */
abstract class EditableCellRenderer extends JTextField implements TableCellRenderer, CellRendererConstants {

  private static final long serialVersionUID = 1L;

  protected final Color editableColor = ScenarioTablesSettings.getEditableColor();

  EditableCellRenderer() {
    setOpaque(true);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    setBackground(table.isCellEditable(row, column) ? editableColor : table.getBackground());
    boolean last = row == table.getRowCount() - 1;
    boolean rightmost = column == table.getColumnCount() - 1;
    if (last) {
      setBorder(rightmost ? lastSingleRightmostCellBorder : lastSingleCellBorder);
    } else {
      setBorder(rightmost ? singleRightmostCellBorder : singleCellBorder);
    }
    setFont(getFont().deriveFont(column == 0 || (last && isTotalRow(table)) ? Font.BOLD : Font.PLAIN));
    setText(value == null ? "" : value.toString());
    return this;
  }

  /**
   * Returns true if the table's last row holds totals.
   */
  protected abstract boolean isTotalRow(JTable table);
}
