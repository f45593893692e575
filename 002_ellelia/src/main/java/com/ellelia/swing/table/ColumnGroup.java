package com.ellelia.swing.table;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A group of table columns (or of smaller groups) under one header, shown by a
 * GroupableTableHeader above the headers of its columns.
 */
public class ColumnGroup {
  // NON-NLS-START
  private static final String NL_HEADER_BORDER = "TableHeader.cellBorder";
  // NON-NLS-END

  protected TableCellRenderer renderer;
  protected Vector<Object> members = new Vector<Object>();
  protected String text;
  protected int margin = 0;

  public ColumnGroup(String text) {
    this(null, text);
  }

  public ColumnGroup(TableCellRenderer renderer, String text) {
    if (renderer == null) {
      renderer = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
          JTableHeader header = (table == null) ? null : table.getTableHeader();
          if (header != null) {
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
          }
          setHorizontalAlignment(CENTER);
          setText((value == null) ? "" : value.toString());
          setBorder(UIManager.getBorder(NL_HEADER_BORDER));
          return this;
        }
      };
    }
    this.renderer = renderer;
    this.text = text;
  }

  /** Adds a TableColumn or a ColumnGroup. */
  public void add(Object member) {
    if (member instanceof TableColumn || member instanceof ColumnGroup) {
      members.add(member);
    }
  }

  /**
   * Collects, from the outermost inwards, the groups of this group that hold the column.
   *
   * @return the groups, or null when the column is not in this group
   */
  public Vector<ColumnGroup> getColumnGroups(TableColumn column, Vector<ColumnGroup> groups) {
    groups.add(this);
    if (members.contains(column)) {
      return groups;
    }
    for (Object member : members) {
      if (member instanceof ColumnGroup) {
        Vector<ColumnGroup> found = ((ColumnGroup)member).getColumnGroups(column, new Vector<ColumnGroup>(groups));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  public TableCellRenderer getHeaderRenderer() {
    return renderer;
  }

  public void setHeaderRenderer(TableCellRenderer renderer) {
    if (renderer != null) {
      this.renderer = renderer;
    }
  }

  public Object getHeaderValue() {
    return text;
  }

  /** The size of the group's header: the width of its columns, the height of its label. */
  public Dimension getSize(JTable table) {
    Component comp = renderer.getTableCellRendererComponent(table, getHeaderValue(), false, false, -1, -1);
    int height = comp.getPreferredSize().height;
    int width = 0;
    for (Object member : members) {
      if (member instanceof TableColumn) {
        width += ((TableColumn)member).getWidth() + margin;
      } else {
        width += ((ColumnGroup)member).getSize(table).width;
      }
    }
    return new Dimension(width, height);
  }

  public void setColumnMargin(int margin) {
    this.margin = margin;
    for (Object member : members) {
      if (member instanceof ColumnGroup) {
        ((ColumnGroup)member).setColumnMargin(margin);
      }
    }
  }

  public Enumeration<Object> getMembers() {
    return members.elements();
  }
}
