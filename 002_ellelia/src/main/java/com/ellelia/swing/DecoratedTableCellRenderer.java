/*
 * Wraps a sortable header's default renderer. For the column the header reports as selected, the
 * cell goes into a panel with the header's decoration on the east side, and the panel takes over
 * the cell's border. Other columns get the original component back with the column tooltip.
 */
package com.ellelia.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class DecoratedTableCellRenderer implements TableCellRenderer {
  TableCellRenderer originalRenderer;
  DecoratedSortableTableHeader tableHeader;

  public DecoratedTableCellRenderer(DecoratedSortableTableHeader tableHeader) {
    // The renderer is captured once, so later changes to the header's default renderer are not
    // seen.
    this.originalRenderer=tableHeader.getDefaultRenderer();
    this.tableHeader=tableHeader;
  }

  public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int col) {
    Component c= originalRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    if(tableHeader.getSelectedColumn()==col) {
      Border newBorder= BorderFactory.createRaisedBevelBorder();
      if(c instanceof JComponent) {
        JComponent jc= (JComponent)c;
        // The component's border moves onto the panel so the decoration sits inside it; the raised
        // bevel is used only for non-JComponent cells.
        Border compBorder= jc.getBorder();
        jc.setBorder(BorderFactory.createEmptyBorder());
        newBorder=compBorder;
      }
      JPanel panel=new JPanel(new BorderLayout());
      panel.add(c,BorderLayout.CENTER);
      panel.add(tableHeader.getDecoration(),BorderLayout.EAST);
      panel.setBorder(newBorder);
      String colToolTip = tableHeader.getColumnHeaderToolTip(col);
      if (colToolTip != null) {
       panel.setToolTipText(colToolTip);
      }
      return panel;
    }

    if (c instanceof JComponent) {
      ((JComponent)c).setToolTipText(tableHeader.getColumnHeaderToolTip(col));
    }
    return c;
  }
}
