package com.ellelia.gui;

/**
 * Provides the columns of a table, and which of them are shown.
 */
public interface ColumnProvider {
  String getName(int id);

  int getID(String name);

  int[] getAllColumns();

  int[] getVisibleColumns();

  void setVisibleColumns(int[] ids);

  boolean allowSaveSettings();

  void saveSettings(int[] ids);
}
