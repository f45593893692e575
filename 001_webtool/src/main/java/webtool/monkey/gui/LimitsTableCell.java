/*
 * Paints one bar-graph cell: a min-to-max bar with markers at min, avg and max over vertical grid
 * lines, or, for the header row, the scale labels at those lines. ReportWindow.getBinWidth
 * supplies bin width, label step, bin count and top value.
 */
package webtool.monkey.gui;

import com.ellelia.util.StringUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.JTable;

class LimitsTableCell extends JComponent {
  /**
   * 30 pixels of the width are held back from the bins, and drawing starts 10 pixels from the
   * left.
   */
  int inset = 30;
  int leftInset = 10;

  long min;
  long avg;
  long max;
  long theMax;

  JTable table;
  int col;

  LimitsTableCell(JTable table, long[] data, int col) {
    min = data[0];
    avg = data[1];
    max = data[2];
    theMax = data[3];
    this.table = table;
    this.col = col;
    setFont(table.getFont());
  }

  public void paint(Graphics g) {
    int width = getWidth();
    int height = getHeight();

    g.setColor(table.getBackground());
    g.fillRect(0, 0, width, height);

    if (width <= inset)
      return;

    if (theMax <= 0)
      return;

    int[] bins = ReportWindow.getBinWidth(width - inset, 30, 0, (int) theMax);
    // This is the distance from the first to the last grid line. The top value bins[3] maps there:
    // with 20-pixel bins, 6 lines and a top of 500, coef is 0.2, so avg 250 is drawn at 10 + 50.
    int adjustedWidth = bins[0] * (bins[2] - 1);

    // a cell with no values is the header row: draw the scale labels
    if (min == -1 && avg == -1 && max == -1) {
      FontMetrics metrics = getFontMetrics(getFont());
      // Labels are skipped so they don't overlap. A 25-pixel top label with 20-pixel bins gives
      // inc 2, a label on every other line.
      int inc = 1 + (metrics.stringWidth(String.valueOf(bins[3])) + 10) / bins[0];
      g.setColor(SystemColor.black);
      for (int i = 0; i < bins[2]; i += inc) {
        String s = String.valueOf(bins[1] * i);
        g.drawString(s, leftInset + bins[0] * i - metrics.stringWidth(s) / 2, metrics.getAscent());
      }
      return;
    }

    g.setColor(Color.red);
    double coef = (double) adjustedWidth / (double) bins[3];

    int x0 = (int) (this.min * coef);
    int x1 = (int) (this.avg * coef);
    int x2 = (int) (this.max * coef);
    int y = getHeight() / 2;

    g.fillRect(leftInset + x0 - 1, y - 4, 3, 9);
    g.fillRect(leftInset + x1 - 1, y - 4, 3, 9);
    g.fillRect(leftInset + x2 - 1, y - 4, 3, 9);

    g.fillRect(leftInset + x0, y - 1, x2 - x0, 3);

    g.setColor(SystemColor.controlShadow);
    for (int i = 0; i < bins[2]; i++) {
      g.drawLine(leftInset + bins[0] * i, 0, leftInset + bins[0] * i, height);
    }
  }

  /**
   * Header cells, which hold -1 values, give an empty string.
   */
  public String toString() {
    if (this.min < 0 || avg < 0 || max < 0)
      return "";

    String result = StringUtil.l2ac(this.min) + "/" + StringUtil.l2ac(this.avg) + "/" + StringUtil.l2ac(this.max);
    return result;

  }
}
