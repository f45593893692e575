/*
 * Draws a table header in which column groups sit in bands above the ordinary column headers, and
 * sizes the header to fit them. The header keeps a list of top-level ColumnGroup trees and, for
 * each column, asks them for the chain of groups holding it, outermost first. Its UI paints the
 * columns left to right: each group cell at the x where its first column starts, then the column's
 * own header in the height left below its groups. Reordering is forced off, and updateUI installs
 * the same UI again so a look-and-feel change does not replace it.
 */
package com.ellelia.swing.table;

import com.ellelia.swing.DecoratedSortableTableHeader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A sortable table header that shows column groups above the headers of their columns.
 * Columns of a group cannot be moved out of it, so reordering is off.
 */
public abstract class GroupableTableHeader extends DecoratedSortableTableHeader {
  /**
   * Top-level groups only; nested groups are reached through their members. When two top-level
   * groups both hold a column, the earlier one in this list wins.
   */
  protected Vector<ColumnGroup> columnGroups = new Vector<ColumnGroup>();

  public GroupableTableHeader() {
    super();
    initGroupable();
  }

  public GroupableTableHeader(TableColumnModel model) {
    super(model);
    initGroupable();
  }

  private void initGroupable() {
    // Both constructors end here; setReorderingAllowed below ignores its argument, so the
    // superclass always receives false.
    setUI(new GroupableTableHeaderUI());
    setReorderingAllowed(false);
  }

  /**
   * Overridden so a look-and-feel switch keeps the grouping UI instead of installing the default
   * header UI.
   */
  public void updateUI() {
    setUI(new GroupableTableHeaderUI());
  }

  /**
   * Whatever value is passed, false is what reaches the superclass.
   */
  public void setReorderingAllowed(boolean allowed) {
    super.setReorderingAllowed(false);
  }

  public void addColumnGroup(ColumnGroup group) {
    columnGroups.add(group);
  }

  /** The groups holding the column, outermost first, or null for a column in no group. */
  public Enumeration<ColumnGroup> getColumnGroups(TableColumn column) {
    // Returns the chain from the first top-level group holding the column; for a column inside
    // group G's inner group H, the chain is G then H.
    for (ColumnGroup group : columnGroups) {
      Vector<ColumnGroup> found = group.getColumnGroups(column, new Vector<ColumnGroup>());
      if (found != null) {
        return found.elements();
      }
    }
    return null;
  }

  /**
   * Copies the column model's margin into every group so ColumnGroup.getSize adds it once per
   * column; paint calls this before any group is measured.
   */
  public void setColumnMargin() {
    int margin = getColumnModel().getColumnMargin();
    for (ColumnGroup group : columnGroups) {
      group.setColumnMargin(margin);
    }
  }

  /** Paints the group headers above the column headers. */
  protected static class GroupableTableHeaderUI extends BasicTableHeaderUI {
    public void paint(Graphics g, JComponent c) {
      GroupableTableHeader groupHeader = (GroupableTableHeader)header;
      TableColumnModel model = header.getColumnModel();
      // With no columns there is nothing to draw, and no group would be reached.
      if (model.getColumnCount() == 0) {
        return;
      }
      groupHeader.setColumnMargin();
      Rectangle clip = g.getClipBounds();
      Dimension size = header.getSize();
      Rectangle cellRect = new Rectangle(0, 0, size.width, size.height);
      // Each group's rectangle is stored the first time a column reaches it, so later columns of
      // the same group paint it at that same spot rather than at their own x.
      Hashtable<ColumnGroup, Rectangle> painted = new Hashtable<ColumnGroup, Rectangle>();
      for (int column = 0; column < model.getColumnCount(); column++) {
        TableColumn aColumn = model.getColumn(column);
        // Each column starts from the full header height at the top; the group loop below moves y
        // down and shrinks the height.
        cellRect.height = size.height;
        cellRect.y = 0;
        cellRect.width = aColumn.getWidth();
        Enumeration<ColumnGroup> groups = groupHeader.getColumnGroups(aColumn);
        if (groups != null) {
          int groupHeight = 0;
          while (groups.hasMoreElements()) {
            ColumnGroup group = groups.nextElement();
            Rectangle groupRect = painted.get(group);
            if (groupRect == null) {
              // The group starts at this column's x and at the current y, which lies below the
              // enclosing groups already stacked, and spans the width of all its columns.
              groupRect = new Rectangle(cellRect);
              Dimension d = group.getSize(header.getTable());
              groupRect.width = d.width;
              groupRect.height = d.height;
              painted.put(group, groupRect);
            }
            paintCell(g, groupRect, group);
            // Example: a header 60 high under groups 20 and 15 high leaves the column cell at y 35
            // with height 25.
            groupHeight += groupRect.height;
            cellRect.height = size.height - groupHeight;
            cellRect.y = groupHeight;
          }
        }
        // Column cells outside the clip are skipped, while group cells are painted regardless of
        // it.
        if (clip == null || cellRect.intersects(clip)) {
          paintCell(g, cellRect, column);
        }
        // x advances by the column width alone, without the margin that group widths include.
        cellRect.x += cellRect.width;
      }
    }

    /**
     * Uses the column's own renderer, or the header's default when it has none, with row -1 as for
     * any header cell.
     */
    private void paintCell(Graphics g, Rectangle cellRect, int columnIndex) {
      TableColumn aColumn = header.getColumnModel().getColumn(columnIndex);
      TableCellRenderer renderer = aColumn.getHeaderRenderer();
      if (renderer == null) {
        renderer = header.getDefaultRenderer();
      }
      Component component = renderer.getTableCellRendererComponent(header.getTable(),
          aColumn.getHeaderValue(), false, false, -1, columnIndex);
      rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y,
          cellRect.width, cellRect.height, true);
    }

    private void paintCell(Graphics g, Rectangle cellRect, ColumnGroup group) {
      Component component = group.getHeaderRenderer().getTableCellRendererComponent(
          header.getTable(), group.getHeaderValue(), false, false, -1, -1);
      rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y,
          cellRect.width, cellRect.height, true);
    }

    /**
     * The tallest column wins: its own label height plus the heights of all groups above it.
     * Example: an 18-high label under groups 20 and 15 high gives 53.
     */
    private int getHeaderHeight() {
      int height = 0;
      TableColumnModel model = header.getColumnModel();
      GroupableTableHeader groupHeader = (GroupableTableHeader)header;
      for (int column = 0; column < model.getColumnCount(); column++) {
        TableColumn aColumn = model.getColumn(column);
        TableCellRenderer renderer = aColumn.getHeaderRenderer();
        if (renderer == null) {
          renderer = header.getDefaultRenderer();
        }
        Component comp = renderer.getTableCellRendererComponent(header.getTable(),
            aColumn.getHeaderValue(), false, false, -1, column);
        int cHeight = comp.getPreferredSize().height;
        Enumeration<ColumnGroup> groups = groupHeader.getColumnGroups(aColumn);
        if (groups != null) {
          while (groups.hasMoreElements()) {
            cHeight += groups.nextElement().getSize(header.getTable()).height;
          }
        }
        height = Math.max(height, cHeight);
      }
      return height;
    }

    public Dimension getPreferredSize(JComponent c) {
      // Preferred widths are summed in a long and capped at Integer.MAX_VALUE, so many wide
      // columns cannot wrap to a negative width.
      long width = 0;
      Enumeration<TableColumn> columns = header.getColumnModel().getColumns();
      while (columns.hasMoreElements()) {
        width += columns.nextElement().getPreferredWidth();
      }
      return new Dimension((int)Math.min(width, Integer.MAX_VALUE), getHeaderHeight());
    }
  }
}
