package com.ellelia.gui;

import com.ellelia.util.NamedObject;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A table of items (a copy of the list given) with buttons to add a new item and remove the
 * selected one. Subclasses give the table model, the new items and the column identifiers,
 * and store the items in apply().
 */
public abstract class MultiItemTableView extends JPanel implements Applyable {
  protected Vector items;
  /** The model of the table, as getTableModel gave it. */
  protected TableModel tableModel;
  /** Told when a subclass changes the table's data; null when nobody listens. */
  protected TableModelListener listener;
  protected JTable table;
  protected JScrollPane scroll;
  protected JButton addButton;
  protected JButton removeButton;

  public MultiItemTableView() {
    this(new Vector());
  }

  public MultiItemTableView(List items) {
    super(new BorderLayout(5, 5));
    this.items = (items == null) ? new Vector() : new Vector(items);
    tableModel = getTableModel();
    table = new JTable(tableModel);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setReorderingAllowed(false);
    Vector ids = identifiers();
    for (int i = 0; ids != null && i < ids.size() && i < table.getColumnCount(); i++) {
      TableCellEditor editor = getTableCellEditor(ids.elementAt(i));
      if (editor != null) {
        table.getColumnModel().getColumn(i).setCellEditor(editor);
      }
    }
    scroll = new JScrollPane(table);
    add(scroll, BorderLayout.CENTER);

    JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
    addButton = new JButton(GuiConstants.get("add"));
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addItem();
      }
    });
    removeButton = new JButton(GuiConstants.get("delete"));
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeItem(table.getSelectedRow());
      }
    });
    buttons.add(addButton);
    buttons.add(removeButton);
    JPanel east = new JPanel(new BorderLayout());
    east.add(buttons, BorderLayout.NORTH);
    add(east, BorderLayout.EAST);
  }

  /** A new item for the Add button. */
  protected abstract NamedObject getNewItem();

  /** The model of the table, which shows items. */
  protected abstract TableModel getTableModel();

  /** The identifiers of the columns, in order. */
  protected abstract Vector identifiers();

  /** The editor of a column, or null for the default. */
  protected TableCellEditor getTableCellEditor(Object identifier) {
    return null;
  }

  /** Whether the item of the row may be removed. */
  protected boolean canRemove(int row) {
    return row >= 0 && row < items.size();
  }

  protected void addItem() {
    addItem(getNewItem());
  }

  /** Adds an item at the end and selects it. */
  public void addItem(Object item) {
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }
    if (item == null) {
      return;
    }
    items.add(item);
    fireTableChanged();
    int row = items.size() - 1;
    table.setRowSelectionInterval(row, row);
  }

  protected void removeItem(int row) {
    if (!canRemove(row)) {
      return;
    }
    if (table.isEditing()) {
      table.getCellEditor().cancelCellEditing();
    }
    items.remove(row);
    fireTableChanged();
  }

  protected void fireTableChanged() {
    TableModel model = table.getModel();
    if (model instanceof AbstractTableModel) {
      ((AbstractTableModel)model).fireTableDataChanged();
    } else {
      table.revalidate();
      table.repaint();
    }
  }

  public Vector getItems() {
    return items;
  }

  public void setTableBorder(Border border) {
    scroll.setBorder(border);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    table.setEnabled(enabled);
    addButton.setEnabled(enabled);
    removeButton.setEnabled(enabled);
  }
}
