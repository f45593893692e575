package com.ellelia.swing;

import javax.swing.table.DefaultTableModel;

/**
 * A table model whose cells the user cannot edit; the program still sets values.
 */
public class UneditableTableModel extends DefaultTableModel {
  public UneditableTableModel() {
    super();
  }

  public UneditableTableModel(Object[] columnNames) {
    super(columnNames, 0);
  }

  public UneditableTableModel(Object[] columnNames, int rowCount) {
    super(columnNames, rowCount);
  }

  public UneditableTableModel(int rowCount, int columnCount) {
    super(rowCount, columnCount);
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }
}
