package com.ellelia.swing;

import javax.swing.event.TableModelEvent;

/**
 * A sortable table that fits its columns to their content whenever its data changes.
 */
public class ResizingSortableTable extends SortableTable {
  public ResizingSortableTable(Object[][] data, String[] titles) {
    super(data, titles);
    setAutoResizeMode(AUTO_RESIZE_OFF);
    fitColumns(-1);
  }

  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    // The columns exist only once the table is constructed; fitColumns defers the work.
    if (getColumnModel() != null && getColumnModel().getColumnCount() > 0) {
      fitColumns(-1);
    }
  }
}
