/*
 * Edits a header correlation condition as a two-column table of header names and values, under the
 * inherited enable checkbox, with Add and Remove buttons below. The table model reads rows
 * straight from the condition and writes trimmed edits back to it, so the condition is the only
 * store. After Add or Remove the whole table is refreshed with a bare TableModelEvent. Two focus
 * listeners commit an in-progress cell edit when focus leaves the editor or the table, so typed
 * text is kept when the user clicks elsewhere.
 */
package com.ellelia.gui.stub;

import com.ellelia.gui.GuiConstants;
import com.ellelia.stub.HeaderCorrelationCondition;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class HeaderCorrelationConditionControl
    extends CorrelationConditionControl {

  private static final String STR_ADD = GuiConstants.get("add");
  private static final String STR_REMOVE = GuiConstants.get("remove");

  /**
   * Column names of the header table.
   */
  private static final String STR_NAME = GuiConstants.get("name.of.header");
  private static final String STR_VALUE = GuiConstants.get("value.of.header");

  /**
   * Same object as the base class's condition, kept here with its header-specific type.
   */
  private HeaderCorrelationCondition correlationCondition;
  private JTable table;
  private TableModel tableModel;
  private JButton addButton;
  private JButton removeButton;

  public HeaderCorrelationConditionControl(
      HeaderCorrelationCondition condition, Branch parent) {
    super(condition, parent);
    correlationCondition = condition;
    tableModel = getTableModel(condition);
    table = new JTable(tableModel) {
      public Component prepareEditor(TableCellEditor editor, int row,
                                     int column) {
        // Selects the existing text so that typing replaces the cell value.
        final Component comp = super.prepareEditor(editor, row, column);
        if (comp instanceof JTextField) {
          ( (JTextField) comp).selectAll();
        }
        // Commits the edit when the editor loses focus, then removes itself so listeners do not
        // pile up on a reused editor component across edits.
        comp.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            if (table.getCellEditor() != null) {
              table.getCellEditor().stopCellEditing();
            }
            comp.removeFocusListener(this);
          }
        });
        return comp;
      }
    };
    table.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // Ignores focus moving to a component whose parent is the table, such as the cell editor
        // just put in place, so starting an edit does not end it.
        if (!isCellEvent(e)) {
          if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
          }
        }
      }

      private boolean isCellEvent(FocusEvent e) {
        if (e.getOppositeComponent() != null &&
            table == e.getOppositeComponent().getParent()) {
          return true;
        }
        return false;
      }
    });
    //  create a scroll pane for the table and show it
    int width = table.getPreferredScrollableViewportSize().width;
    // The viewport is sized to show five rows and keeps the width the table prefers.
    int height = table.getRowHeight() * 5;
    table.setPreferredScrollableViewportSize(new Dimension(width,
        height));
    table.getTableHeader().setReorderingAllowed(false);
    add(BorderLayout.CENTER, new JScrollPane(table));

    addButton = new JButton(STR_ADD);
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addAction();
      }
    });
    removeButton = new JButton(STR_REMOVE);
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeAction();
      }
    });
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(addButton);
    buttonPanel.add(removeButton);
    add(BorderLayout.SOUTH, buttonPanel);
  }

  private void addAction() {
    correlationCondition.addCondition();
    // A bare TableModelEvent signals that every row may have changed, so the new row count is
    // picked up.
    table.tableChanged(new TableModelEvent(tableModel));

    // Highlight the new entry.
    int rowCount = tableModel.getRowCount();
    // Guards against selecting row -1 if the condition still reports no rows.
    int sel = rowCount == 0 ? 0 : rowCount - 1;
    table.changeSelection(sel, 0, false, false);
  }

  private void removeAction() {
    int selected = table.getSelectedRow();
    // Does nothing when no row is selected or the selection is past the condition's rows.
    if (selected != -1 && correlationCondition.getCount() > selected) {
      correlationCondition.removeCondition(selected);
      TableModelEvent tableEvent = new TableModelEvent(tableModel);
      table.tableChanged(tableEvent);

      // Select the row now at the removed position, or the last row.
      int size = correlationCondition.getCount();
      // Example: with three rows, removing row 2 leaves size 2, so row 1 is selected. Removing row
      // 0 keeps row 0 selected, which now holds the former row 1.
      if (selected >= size) {
        table.changeSelection(size - 1, 0, false, false);
      } else {
        table.changeSelection(selected, 0, false, false);
      }
    }
  }

  private TableModel getTableModel(HeaderCorrelationCondition condition) {
    tableModel = new AbstractTableModel() {

      public int getColumnCount() {
        return 2;
      }

      public int getRowCount() {
        // Row count and cells come directly from the condition, so the table never holds its own
        // copy.
        return condition.getCount();
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
        return condition.getValueAt(rowIndex, columnIndex);
      }

      public String getColumnName(int column) {
        if (column == 0) {
          return STR_NAME;
        } else {
          return STR_VALUE;
        }
      }

      public boolean isCellEditable(int row, int col) {
        return true;
      }

      public void setValueAt(Object value, int row, int col) {
        // Trims surrounding whitespace, so " Accept " is stored as "Accept".
        String str = value.toString();
        str = str.trim();
        correlationCondition.setValueAt(str, row, col);
        fireTableCellUpdated(row, col);
      }

    };
    return tableModel;
  }

  /**
   * Also disables the table and both buttons, which the base class does not reach.
   */
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    table.setEnabled(enable);
    addButton.setEnabled(enable);
    removeButton.setEnabled(enable);
  }

}
