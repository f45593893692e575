/*
 * A read-only Swing table that keeps its rows ordered by a comparator, which reads the column and
 * direction from the header. The constructor wraps the data in a model that refuses edits, then
 * builds the sorter, the header and the cell renderers in that order. The header's sortBy rebuilds
 * the model through SortableVector, and addRow uses the same sorter to choose where a new row
 * goes.
 */
package com.ellelia.swing;

import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortableTable extends JTable {
  DecoratedSortableTableHeader header;

  DefaultTableModel model;

  Sorter sorter;

  /**
   * Fixed from the titles at construction; fitColumns and setRenderer loop over this many columns.
   */
  int cols;

  public SortableTable(Object[][] data, String[] titles) {
    cols = titles.length;

    model = new DefaultTableModel(data, titles) {
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    setModel(model);

    // The sorter is built before the header exists, so compare returns 0 until setHeader has run.
    sorter = getSorter();
    setHeader();
    // With auto-resize off, the widths set by fitColumns are kept instead of being stretched to
    // the viewport.
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setRenderer();
  }

  /**
   * Fits the columns to their content.
   *
   * @param maxWidth set to a non-negative number to limit how wide a column can
   *                 get. Use -1 for no limitation.
   */
  public void fitColumns(final int maxWidth) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        FontMetrics metrics = getFontMetrics(getFont());
        TableColumnModel tcm = getColumnModel();
        for (int i = 0; i < cols; i++) {
          TableColumn col = tcm.getColumn(i);
          int width = metrics.stringWidth(getColumnName(i));
          for (int j = 0; j < getRowCount(); j++) {
            Object value = getValueAt(j, i);
            if (value != null) {
              if (maxWidth < 0) {
                width = Math.max(width, metrics.stringWidth(value.toString()));
              } else {
                // With maxWidth 80, a 30-pixel title and a 120-pixel cell, this gives min(80, 120)
                // = 80, and adding 10 below makes the final width 90.
                width = Math.min(maxWidth, Math.max(width, metrics.stringWidth(value.toString())));
              }
            }
          }
          width += 10;
          col.setPreferredWidth(width);
          col.setWidth(width);
        }
      }
    });
  }

  public void addRow(Vector row) {
    // The model's row vectors and the sorter go to find, and its result is the index passed to
    // insertRow.
    int idx = SortableVector.find(model.getDataVector(), sorter, row);
    model.insertRow(idx, row);
  }

  protected Sorter getSorter() {
    return new Sorter() {
      // Rows may be Vectors, Object arrays or bare cell values. Numbers compare by numeric value,
      // and everything else by toString, with null as empty text.
      public int compare(Object first, Object second) {
        if (header == null) {
          return 0;
        }
        // Header state is read on every call, so the order follows whatever column and direction
        // the header holds at that moment.
        boolean reversed = header.getReversed();
        int col = header.getSelectedColumn();
        if (col < 0) {
          return 0;
        }
        Object a, b;
        if (first instanceof Vector) {
          a = ((Vector) first).elementAt(col);
        } else if (first instanceof Object[]) {
          a = (((Object[]) first)[col]);
        } else {
          a = first;
        }
        if (second instanceof Vector) {
          b = ((Vector) second).elementAt(col);
        } else if (second instanceof Object[]) {
          b = (((Object[]) second)[col]);
        } else {
          b = second;
        }
        if (a instanceof Number && b instanceof Number) {
          int c;
          // If either side is floating point, both compare as doubles; otherwise as longs, so
          // Integer 2 against Long 5 gives -1.
          if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            c = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
          } else {
            long na = ((Number) a).longValue();
            long nb = ((Number) b).longValue();
            c = na < nb ? -1 : (na == nb ? 0 : 1);
          }
          // For example, 3 and 7 give -1, which puts 3 first, or 1 when reversed.
          return reversed ? -c : c;
        }
        // Text compares case-sensitively, character by character, so "10" sorts before "9".
        String sa = a == null ? "" : a.toString();
        String sb = b == null ? "" : b.toString();
        if (reversed) {
          return (sb.compareTo(sa));
        }
        return (sa.compareTo(sb));
      }
    };
  }

  protected void setHeader() {
    header = new DecoratedSortableTableHeader(getColumnModel()) {
      protected void sortBy() {
        if (sorter == null) {
          return;
        }
        SortableVector v = new SortableVector();
        Vector data = model.getDataVector();
        Iterator it = data.iterator();
        while (it.hasNext()) {
          // Each row is copied into an Object[] before insertion. This is why compare handles
          // arrays and why the loop below casts back to Object[].
          v.insert(sorter, (((Vector) it.next()).toArray()));
        }
        // The rows are emptied and listeners told before the sorted rows are added back one at a
        // time.
        model.setRowCount(0); // clear the rows
        model.fireTableDataChanged();
        it = v.iterator();
        while (it.hasNext()) {
          model.addRow((Object[]) it.next());
        }
        repaint();
      }

      // Columns cannot be dragged, so a column's position in the header stays equal to its index
      // in each row.
      public boolean getReorderingAllowed() {
        return false;
      }
    };
    setTableHeader(header);
  }

  void setRenderer() {
    for (int i = 0; i < cols; i++) {
      // The renderer is registered by the class the table reports for column i.
      setDefaultRenderer(getColumnClass(i), new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          // The superclass sets the default text and the selection and focus colors; the branches
          // below only override the text and alignment.
          JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          if (value == null) {
            label.setText("");
          } else if (value instanceof String) {
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setText(value.toString());
          } else if (value instanceof Long) {
            long l = (Long) value;
            if (l < 0) {
              label.setText("");
            } else {
              label.setHorizontalAlignment(SwingConstants.RIGHT);
              label.setText(StringUtil.l2ac(l));
            }
          } else if (value instanceof Double) {
            double d = (Double) value;
            if (d < 0) {
              label.setText("");
            } else {
              label.setHorizontalAlignment(SwingConstants.RIGHT);
              label.setText(String.valueOf(d));
            }
          }
          return label;
        }
      });
    }
  }
}
