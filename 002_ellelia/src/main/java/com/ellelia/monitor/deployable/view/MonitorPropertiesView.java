/*
 * Shows a monitor's name and its string properties in a two-column name/value table, and on apply
 * writes the edited values back into the same map it was given. The constructor stores the archive
 * and map, then builds the table, so both must be set before init runs.
 */
package com.ellelia.monitor.deployable.view;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.deployable.MonitorArchive;
import com.ellelia.simulator.view.ApplyableView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class MonitorPropertiesView extends ApplyableView {
  private static final String STR_NAME = MonitorConstants.get("name"); 
  private static final String STR_VALUE = MonitorConstants.get("value");
  private static final String STR_MONITOR_TYPE_NAME = MonitorConstants.get("monitor.type.name");
  protected MonitorArchive march;
  protected JTable propsTable;
  protected Map<String, String> properties;
  
  public MonitorPropertiesView(MonitorArchive march, Map<String, String> properties) {
    this.march = march;
    this.properties = properties;
    init();
  }
  
  protected void init() {
    setLayout(new BorderLayout()); 
    Vector<String> columns = new Vector<String>(Arrays.asList(new String[] {STR_NAME, STR_VALUE}));
    Vector<Vector<String>> data = new Vector<Vector<String>>();
    // first row is monitor name
    data.add(new Vector(Arrays.asList(STR_MONITOR_TYPE_NAME, march.getName())));
    // A null map gives a table with only the name row.
    if (properties != null) {
      Set<Map.Entry<String, String>> props = properties.entrySet();
      for (Map.Entry<String, String> entry : props) {
        data.add (new Vector(Arrays.asList(new String[] {entry.getKey(), entry.getValue()})));
      }
    }
    TableModel propsModel = new DefaultTableModel(data, columns);
    propsTable = new JTable(propsModel) {
      public boolean isCellEditable(int row, int col) {
        // Only the value column of property rows can be edited; row 0 holds the monitor name and
        // stays read-only, which lets apply start at row 1.
        if (col == 1 && row > 0) return true;
        return false;
      }
    };
    propsTable.getTableHeader().setReorderingAllowed(false);
    JScrollPane scroll = new JScrollPane (propsTable);
    scroll.setPreferredSize(new Dimension(400, 200));
    add(scroll, BorderLayout.CENTER);
  }

  public String canApply() {
    return null;
  }

  public void apply() {
    // Commits any edit still in progress so the typed text reaches the model before it is read;
    // without this the last value typed would be lost.
    if (propsTable.isEditing()) {
      propsTable.getCellEditor().stopCellEditing();
    }
    int rows = propsTable.getRowCount();
    for (int row = 1/* skip name */; row < rows; row++) {
      String name = (String) propsTable.getValueAt(row, 0);
      String value = (String) propsTable.getValueAt(row, 1);
      // Names come from map keys and cannot be edited, so each row overwrites exactly its own
      // entry.
      properties.put(name, value);
    }
  }

}
