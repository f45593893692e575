package com.ellelia.gui;

import java.util.List;

import javax.swing.JComboBox;

/**
 * The choice of several data sources for a DataChooserControlUser, made in the
 * MultipleDataSourceWizard: commit gives the user the chosen names, rollback selects again in
 * the combo box the item selected before the wizard was opened.
 */
public class MultipleDataSourceTransaction {
  private final JComboBox box;
  private final Object lastSelected;
  private final DataChooserControlUser user;

  public MultipleDataSourceTransaction(JComboBox box, Object lastSelected, DataChooserControlUser user) {
    this.box = box;
    this.lastSelected = lastSelected;
    this.user = user;
  }

  public DataChooserControlUser getUser() {
    return user;
  }

  /** The names the user uses now. */
  public List<String> getCurrentNames() {
    return user.getDataSourceNames();
  }

  /** Gives the user the chosen data sources; an empty choice is a rollback. */
  public void commit(List<String> names) {
    if (names == null || names.isEmpty()) {
      rollback();
      return;
    }
    user.setDataSourceNames(names);
    user.dataSourceChanged();
  }

  /** Selects the item that was selected before. */
  public void rollback() {
    box.setSelectedItem(lastSelected);
  }
}
