package webtool.loadtest.sim.qos.view;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the QoS group table: the entry text (which may be HTML, for the coloured
 * status), with the same text as tool tip so that cut-off entries can be read.
 */
public class GroupTableCellRenderer extends DefaultTableCellRenderer
{
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column)
  {
    Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (c instanceof JComponent) {
      String text = value == null ? null : value.toString();
      ((JComponent)c).setToolTipText(text != null && text.length() > 0 ? text : null);
    }
    return c;
  }
}
