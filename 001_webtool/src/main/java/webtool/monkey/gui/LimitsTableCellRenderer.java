/*
 * Renders LimitsTable cells. Bar cells are painted into an off-screen image and shown as an icon,
 * page names and transaction reports are shown left-aligned, and string values right-aligned.
 */
package webtool.monkey.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import webtool.monkey.TransactionReport;

class LimitsTableCellRenderer extends DefaultTableCellRenderer {

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The renderer is one shared component, so text, icon and colour are reset on each call.
    // Values of any other type, including null, show as blank.
    setForeground(SystemColor.textText);
    setText("");
    setIcon(null);

    if (value instanceof LimitsTableCell) {
      LimitsTableCell ltc = (LimitsTableCell) value;

      int width = table.getColumnModel().getColumn(column).getWidth();
      int height = table.getRowHeight();

      // The image matches the column's current width and the row height, so the bar's scale
      // follows column resizing.
      Image image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics g = image.getGraphics();
      ltc.setSize(new Dimension(width, height));
      ltc.paint(g);
      setIcon(new ImageIcon(image));
    }
    else if (value instanceof PageName) {
      PageName pageName = (PageName) value;
      setHorizontalAlignment(SwingConstants.LEFT);
      setText(pageName.name);
    }
    else if (value instanceof String) {
      setHorizontalAlignment(SwingConstants.RIGHT);
      setText(value.toString());
    }
    else if (value instanceof TransactionReport) {
      setHorizontalAlignment(SwingConstants.LEFT);
      setText(value.toString());
    }
    return this;
  }
}
