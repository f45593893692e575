/*
 * Shows the rules of an XMLLinks as rows of a four-column table model that the constructor fills
 * once; the add and remove buttons change only that model. A caller checks the rows with
 * isOkToClose and then writes them back with apply. Both end any open cell edit first, so a value
 * still in the editor is counted.
 */
package webtool.xml;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolConstants;

/**
 * Editable table of the rules of an {@link XMLLinks}: namespace, element, attribute and
 * description per row. Changes reach the XMLLinks only through {@link #apply}.
 */
public class LinkTablePanel extends JPanel
{
  private static final String STR_ADD = WebtoolConstants.get("add");
  private static final String STR_REMOVE = WebtoolConstants.get("remove");
  private static final String STR_NAMESPACE = WebtoolConstants.get("namespace");
  private static final String STR_ELEMENT = WebtoolConstants.get("element");
  private static final String STR_ATTRIBUTE = WebtoolConstants.get("attribute");
  private static final String STR_DESCRIPTION = WebtoolConstants.get("description");
  private static final String STR_MISSING_NAME = WebtoolConstants.get("xml.links.missing.name");

  private final XMLLinks links;

  private final DefaultTableModel model;

  private final JTable table;

  public LinkTablePanel(XMLLinks links)
  {
    super(new BorderLayout());
    this.links = links;
    model = new DefaultTableModel(new Object[] { STR_NAMESPACE, STR_ELEMENT, STR_ATTRIBUTE, STR_DESCRIPTION }, 0);
    // The rule fields go in column order: namespace 0, element 1, attribute 2, description 3.
    // cell, isOkToClose and apply read them back by those indices.
    for (XMLLinks.Rule r : links.getRules()) {
      model.addRow(new Object[] { r.namespace, r.element, r.attribute, r.description });
    }
    table = new JTable(model);
    add(new JScrollPane(table), BorderLayout.CENTER);

    JPanel buttons = new JPanel();
    JButton add = new JButton(STR_ADD);
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        // A new row is all empty strings, so it fails isOkToClose until its element and attribute
        // are filled in.
        model.addRow(new Object[] { "", "", "", "" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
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
        // Rows go from the last selected index backward, so earlier removals never move rows still
        // to remove. For a selection of 0 and 2, row 2 goes first, then row 0.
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
    // Null reads as empty and other values are trimmed, so a cell of spaces counts as missing.
    Object o = model.getValueAt(row, col);
    return o == null ? "" : o.toString().trim(); //$NON-NLS-1$
  }

  /**
   * @return false (after telling the user) if a row lacks an element or attribute name
   */
  public boolean isOkToClose()
  {
    stopEditing();
    for (int i = 0; i < model.getRowCount(); i++) {
      // Element and attribute are both required; namespace and description may be empty. The check
      // stops at the first bad row and shows one message.
      if (cell(i, 1).length() == 0 || cell(i, 2).length() == 0) {
        JOptionPane.showMessageDialog(this, STR_MISSING_NAME);
        return false;
      }
    }
    return true;
  }

  /**
   * Replaces the rules of the XMLLinks by the rows of the table.
   */
  public void apply()
  {
    stopEditing();
    // A fresh list is built from every row and handed to setRules whole, instead of editing the
    // rules already held.
    List<XMLLinks.Rule> rules = new ArrayList<XMLLinks.Rule>();
    for (int i = 0; i < model.getRowCount(); i++) {
      rules.add(new XMLLinks.Rule(cell(i, 0), cell(i, 1), cell(i, 2), cell(i, 3)));
    }
    links.setRules(rules);
  }
}
