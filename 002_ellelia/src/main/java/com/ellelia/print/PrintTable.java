/*
 * Supplies the page count and page drawing that PrintUtil.print calls below its header. Both split
 * the rows with getRowsPerPage, and each page repeats the bold column names, then draws its rows
 * as plain text clipped to each column's share of the page width.
 */
package com.ellelia.print;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Prints the cells of a table as columns of text, with the column names on every page.
 */
public class PrintTable extends PrintUtil {
  // NON-NLS-START
  private static final String NL_FONT = "SansSerif";
  // NON-NLS-END
  private static final int FONT_SIZE = 8;
  private static final int ROW_HEIGHT = 12;

  protected final JTable table;

  public PrintTable(JTable table) {
    this.table = table;
  }

  private int getRowsPerPage(PageFormat format) {
    // The cast covers only the height minus 30, then integer division and one row off for the
    // column names; height 720 gives 690 / 12 = 57, minus 1 = 56, at least 1.
    return Math.max(1, (int)(format.getImageableHeight() - 30) / ROW_HEIGHT - 1);
  }

  protected int getNumberOfPages(PageFormat format) {
    int rows = table.getRowCount();
    int perPage = getRowsPerPage(format);
    // Rounds up, and an empty table still gives one page; 120 rows at 56 a page gives (120 + 55) /
    // 56 = 3.
    return Math.max(1, (rows + perPage - 1) / perPage);
  }

  protected void printPage(Graphics2D g, PageFormat format, int pageIndex, int top) {
    TableModel model = table.getModel();
    int columns = table.getColumnCount();
    if (columns == 0) {
      return;
    }
    double width = format.getImageableWidth();
    // At least 1 so the width share below never divides by zero.
    double tableWidth = Math.max(1, table.getColumnModel().getTotalColumnWidth());
    g.setFont(new Font(NL_FONT, Font.BOLD, FONT_SIZE));
    FontMetrics fm = g.getFontMetrics();
    int y = top + fm.getAscent();
    int x = 0;
    int[] xs = new int[columns];
    for (int col = 0; col < columns; col++) {
      xs[col] = x;
      g.drawString(table.getColumnName(col), x, y);
      // Spreads columns in proportion to their on-screen widths; widths 100 and 300 on a 500-wide
      // page start at 0 and 125.
      x += (int)(table.getColumnModel().getColumn(col).getWidth() * width / tableWidth);
    }
    g.drawLine(0, y + 2, (int)width, y + 2);
    g.setFont(new Font(NL_FONT, Font.PLAIN, FONT_SIZE));
    int perPage = getRowsPerPage(format);
    int first = pageIndex * perPage;
    // Rows run in view order and are converted to model indexes, so the printout follows the
    // table's current sorting and column order.
    for (int row = first; row < Math.min(table.getRowCount(), first + perPage); row++) {
      y += ROW_HEIGHT;
      for (int col = 0; col < columns; col++) {
        Object value = model.getValueAt(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(col));
        if (value != null) {
          // Each column but the last may use the gap to the next column less 2 points; the last
          // may run to the page edge.
          int limit = (col + 1 < columns) ? xs[col + 1] - xs[col] - 2 : (int)width - xs[col];
          g.drawString(clip(value.toString(), g.getFontMetrics(), limit), xs[col], y);
        }
      }
    }
  }

  /**
   * Drops characters from the end until the text fits, so a column too narrow for even one
   * character yields an empty string.
   */
  private static String clip(String s, FontMetrics fm, int width) {
    if (fm.stringWidth(s) <= width) {
      return s;
    }
    int n = s.length();
    while (n > 0 && fm.stringWidth(s.substring(0, n)) > width) {
      n--;
    }
    return s.substring(0, n);
  }
}
