/*
 * Lays components out in a grid where each column is as wide as the widest preferred width in that
 * column and each row as tall as the tallest preferred height in that row. dimensions works out
 * the row and column counts, sizes gathers the per-column and per-row maxima, and
 * preferredLayoutSize and layoutContainer both build on these while holding the tree lock.
 * Components fill the grid row by row, component i going to column i % cols and row i / cols, and
 * the minimum size equals the preferred size.
 */
package com.ellelia.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * A grid layout whose columns and rows take the widths and heights their components need,
 * rather than all being as large as the largest component.
 */
public class AdaptableGridLayout extends GridLayout {
  public AdaptableGridLayout(int rows, int cols) {
    super(rows, cols);
  }

  public AdaptableGridLayout(int rows, int cols, int hgap, int vgap) {
    super(rows, cols, hgap, vgap);
  }

  /**
   * A positive row count fixes the rows and derives the columns by ceiling division, e.g. 7
   * components in 3 rows gives (7 + 2) / 3 = 3 columns; otherwise the columns are fixed and the
   * rows derived. Both counts are at least 1, so an empty container still yields a 1 by 1 grid.
   */
  private int[] dimensions(Container parent) {
    int n = parent.getComponentCount();
    int cols = getColumns();
    int rows = getRows();
    if (rows > 0) {
      cols = (n + rows - 1) / rows;
    } else {
      rows = (n + cols - 1) / Math.max(cols, 1);
    }
    return new int[] {Math.max(rows, 1), Math.max(cols, 1)};
  }

  /**
   * The arrays must come in zeroed and sized from dimensions, since the column count is read from
   * widths.length; e.g. with 3 columns component 4 widens column 1 and heightens row 1.
   */
  private void sizes(Container parent, int[] widths, int[] heights) {
    int cols = widths.length;
    for (int i = 0; i < parent.getComponentCount(); i++) {
      Dimension d = parent.getComponent(i).getPreferredSize();
      widths[i % cols] = Math.max(widths[i % cols], d.width);
      heights[i / cols] = Math.max(heights[i / cols], d.height);
    }
  }

  public Dimension preferredLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      int[] rc = dimensions(parent);
      int[] widths = new int[rc[1]];
      int[] heights = new int[rc[0]];
      sizes(parent, widths, heights);
      Insets insets = parent.getInsets();
      // Gaps lie only between cells, so n columns add n - 1 horizontal gaps and n rows add n - 1
      // vertical gaps.
      int w = insets.left + insets.right + (rc[1] - 1) * getHgap();
      int h = insets.top + insets.bottom + (rc[0] - 1) * getVgap();
      for (int x : widths) {
        w += x;
      }
      for (int y : heights) {
        h += y;
      }
      return new Dimension(w, h);
    }
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  /** Lays the components out in their columns and rows; the last column takes any extra width. */
  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      int[] rc = dimensions(parent);
      int[] widths = new int[rc[1]];
      int[] heights = new int[rc[0]];
      sizes(parent, widths, heights);
      Insets insets = parent.getInsets();
      int total = insets.left + insets.right + (rc[1] - 1) * getHgap();
      for (int x : widths) {
        total += x;
      }
      // Whatever width the parent has beyond the preferred total goes to the last column; when the
      // parent is narrower, nothing is taken away, so the columns keep their preferred widths and
      // run past the right edge.
      widths[rc[1] - 1] += Math.max(0, parent.getWidth() - total);
      int y = insets.top;
      for (int r = 0; r < rc[0]; r++) {
        int x = insets.left;
        for (int c = 0; c < rc[1]; c++) {
          // Cells past the last component are left empty, but x still advances by their column
          // width and gap.
          int i = r * rc[1] + c;
          if (i < parent.getComponentCount()) {
            Component comp = parent.getComponent(i);
            comp.setBounds(x, y, widths[c], heights[r]);
          }
          x += widths[c] + getHgap();
        }
        y += heights[r] + getVgap();
      }
    }
  }
}
