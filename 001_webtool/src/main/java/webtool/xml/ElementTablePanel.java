/*
 * Shows the namespace and element pairs of an XMLElements as rows of a table model that the
 * constructor fills once; the add and remove buttons change only that model. A caller checks the
 * rows with isOkToClose and then writes them back with apply. Both end any open cell edit first,
 * so a value still in the editor is counted.
 */
package webtool.xml;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolConstants;

/**
 * Editable table of the elements of an {@link XMLElements}: namespace and element per row.
 * Changes reach the XMLElements only through {@link #apply}.
 */
public class ElementTablePanel extends JPanel
{
  private static final String STR_ADD = WebtoolConstants.get("add");
  private static final String STR_REMOVE = WebtoolConstants.get("remove");
  private static final String STR_NAMESPACE = WebtoolConstants.get("namespace");
  private static final String STR_ELEMENT = WebtoolConstants.get("element");
  private static final String STR_MISSING_NAME = WebtoolConstants.get("xml.elements.missing.name");

  private final XMLElements elements;

  private final DefaultTableModel model;

  private final JTable table;

  public ElementTablePanel(XMLElements elements)
  {
    super(new BorderLayout());
    this.elements = elements;
    model = new DefaultTableModel(new Object[] { STR_NAMESPACE, STR_ELEMENT }, 0);
    // Each entry is a two-item array: index 0 is the namespace and index 1 is the element. This
    // matches the column order that cell and apply use.
    for (String[] e : elements.getElements()) {
      model.addRow(new Object[] { e[0], e[1] });
    }
    table = new JTable(model);
    add(new JScrollPane(table), BorderLayout.CENTER);

    JPanel buttons = new JPanel();
    JButton add = new JButton(STR_ADD);
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        model.addRow(new Object[] { "", "" }); //$NON-NLS-1$ //$NON-NLS-2$
      }
    });
    buttons.add(add);
    JButton remove = new JButton(STR_REMOVE);
    remove.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        // An open edit is committed before rows are taken out of the model.
        stopEditing();
        int[] rows = table.getSelectedRows();
        // Rows go from the last selected index backward, so each removal leaves the indices still
        // to remove in place. For a selection of 1 and 3, row 3 goes first and then row 1; taking
        // row 1 first would move row 3 to index 2.
        for (int i = rows.length - 1; i >= 0; i--) {
          model.removeRow(rows[i]);
        }
      }
    });
    buttons.add(remove);
    add(buttons, BorderLayout.SOUTH);
  }

  private void stopEditing()
  {
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }
  }

  private String cell(int row, int col)
  {
    // Null reads as empty and other values are trimmed, so a cell holding only spaces counts as
    // empty in isOkToClose.
    Object o = model.getValueAt(row, col);
    return o == null ? "" : o.toString().trim(); //$NON-NLS-1$
  }

  /**
   * @return false (after telling the user) if a row lacks an element name
   */
  public boolean isOkToClose()
  {
    stopEditing();
    for (int i = 0; i < model.getRowCount(); i++) {
      // Only column 1, the element, must be filled, so an empty namespace passes. The check stops
      // at the first bad row and shows one message.
      if (cell(i, 1).length() == 0) {
        JOptionPane.showMessageDialog(this, STR_MISSING_NAME);
        return false;
      }
    }
    return true;
  }

  /**
   * Replaces the elements of the XMLElements by the rows of the table.
   */
  public void apply()
  {
    stopEditing();
    // The XMLElements is emptied and refilled in table order, so rows removed from the table are
    // gone from it after apply.
    elements.clear();
    for (int i = 0; i < model.getRowCount(); i++) {
      elements.add(cell(i, 0), cell(i, 1));
    }
  }
}
