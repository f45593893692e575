/*
 * Shows every name in a multi-select list inside an OK/Cancel dialog over the console, with the
 * names the transaction's user already has preselected. Cancel or closing the dialog rolls the
 * transaction back. OK commits the selected names, and commit treats an empty selection as a
 * rollback.
 */
package com.ellelia.gui;

import com.ellelia.app.App;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user choose several data sources at once, for a MultipleDataSourceTransaction.
 */
public final class MultipleDataSourceWizard {
  private static final int VISIBLE_ROWS = 10;

  private MultipleDataSourceWizard() {
  }

  /** Shows the names, with the ones in use selected, and commits or rolls back the choice. */
  public static void doWizard(MultipleDataSourceTransaction transaction, Collection names) {
    Vector<Object> all = new Vector<Object>(names);
    JList list = new JList(all);
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    list.setVisibleRowCount(VISIBLE_ROWS);
    List<String> current = transaction.getCurrentNames();
    if (current != null) {
      for (String name : current) {
        // Names in use that are missing from the collection are skipped rather than added.
        int index = all.indexOf(name);
        if (index >= 0) {
          list.addSelectionInterval(index, index);
        }
      }
    }
    int answer = JOptionPane.showConfirmDialog(App.getAppConsole(), new JScrollPane(list),
        GuiConstants.get("selected.data.sources"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    // This also covers closing the dialog, which returns CLOSED_OPTION.
    if (answer != JOptionPane.OK_OPTION) {
      transaction.rollback();
      return;
    }
    Vector<String> chosen = new Vector<String>();
    for (Object obj : list.getSelectedValuesList()) {
      chosen.add(String.valueOf(obj));
    }
    transaction.commit(chosen);
  }
}
