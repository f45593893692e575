/*
 * Keeps a SuppressionList and a two-column table model (suppression, hit count) in step, so adds,
 * deletions and moves change both together. The constructors set only the list; model, table and
 * scroll are filled in by SuppressionManagerDialog.createEditor, and every other method needs that
 * done first. swap moves the selected rows into another editor through that editor's add method.
 */
package webtool.suppress.gui;

import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import webtool.project.WebProject;
import webtool.suppress.Suppression;
import webtool.suppress.SuppressionList;

class SuppListEditor {

  SuppressionList list;
  DefaultTableModel model;
  JTable table;
  JScrollPane scroll;

  SuppListEditor (SuppressionList aList) {
    list = aList;
  }

  SuppListEditor (WebProject project) {
    list = project.getSuppressionList();
  }

  void resetHits () {
    Integer zero = new Integer(0);
    list.resetHits();
    for (int i = 0; i < model.getRowCount(); i++)
      model.setValueAt(zero,i,1);
    }

  void unlink () {
    int[] sel = table.getSelectedRows();
    if (sel == null || sel.length == 0)
      return;

    // Removing a row shifts later rows up by one, so each index is reduced by the number already
    // removed; with selected rows {1, 3}, row 1 goes first and the old row 3 is then removed at
    // index 2. This relies on the selected indices coming in ascending order.
    int offset = 0;
    for (int i = 0; i < sel.length; i++) {
      int row = sel[i] - offset;
      Suppression tf = getValueAt(row);
      list.remove(tf);
      model.removeRow(row);
      offset++;
      }
    }

  int getRowCount () {
    return model.getRowCount();
    }


  void swap (SuppListEditor other) {
    int[] sel = table.getSelectedRows();
    if (sel == null || sel.length == 0)
      return;

    int offset = 0;
    for (int i = 0; i < sel.length; i++) {
      int row = sel[i] - offset;
      Suppression tf = getValueAt(row);
      list.remove(tf);
      model.removeRow(row);
      offset++;
      other.add(tf);
      }

    }

  void add (Suppression s) {
    list.add(s);
    Object[] row = new Object[2];
    row[0] = s;
    int hits = s.getHits();
    row[1] = new Integer(hits);
    model.addRow(row);
    }

  boolean anyHits () {
    Iterator it = list.iterator();
    while (it.hasNext()) {
      Suppression s = (Suppression)it.next();
      if (s.getHits() > 0)
        return true;
      }
    return false;
    }

  boolean isSelected () {
    int[] sel = table.getSelectedRows();
    if (sel == null || sel.length == 0)
      return false;
    return true;
    }

  void addListSelectionListener (ListSelectionListener l) {
    table.getSelectionModel().addListSelectionListener(l);
    }

  Suppression getValueAt (int row) {
    return (Suppression)model.getValueAt(row,0);
    }

  }
