package webtool.loadtest.sim.view.stop;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell of the stop sequence table that holds a StopSequenceControlView: the view itself is drawn, with the
 * table's selection colours.
 */
public class StopSequenceControlViewRenderer implements TableCellRenderer
{
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column)
  {
    if (value instanceof Component) {
      Component c = (Component)value;
      c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      return c;
    }
    return new JLabel(value == null ? "" : value.toString()); //$NON-NLS-1$
  }
}
