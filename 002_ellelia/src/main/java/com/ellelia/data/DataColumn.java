/*
 * Stores one named column as a growable list of DataValue cells, where positions that were never
 * set hold null. Reading past the end or reading a null slot returns a new empty DataValue and
 * logs the row, counted from 1. Writing pads the list with nulls up to the target row, and
 * fillGaps replaces the remaining nulls.
 */
package com.ellelia.data;

import com.ellelia.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates one column of data.  It's basically a container of (DataValue) cells.
 */
public class DataColumn {

  private static final String NL_UNEXPECTED_NULL = "Unexpected null value at row ";
  private static final String NL_IN_COLUMN = " in column ";

  private String name;

  private List<DataValue> values;

  protected DataColumn(final String name) {
    this.name = name;

    values = new ArrayList<>();
  }

  protected DataValue getDataValue(final int row) {
    DataValue ret = null;

    if (row < values.size()) {
      ret = (DataValue)values.get(row);
    }

    if (null == ret) {
      ret = new DataValue("");

      // The row is reported counted from 1, so index 0 appears as row 1.
      AppLogger.firewall(NL_UNEXPECTED_NULL + (row + 1) +
          NL_IN_COLUMN + name);
    }

    return ret;
  }

  public String getValue(final int row) {
    return getDataValue(row).getValueAsString();
  }

  /**
   * A null value is stored as an empty DataValue.
   */
  protected synchronized void putValue(DataValue value, final int row) {

    if (null == value) {
        value = new DataValue("");
    }

    // Example: on an empty column, writing row 3 adds four nulls and then sets index 3, giving
    // size 4.
    for (int i = values.size(); i <= row; i++) {
      values.add(null);
    }

    values.set(row, value);
  }

  protected int getRowCount() {
    return values.size();
  }

  public String getName() {
    return name;
  }

  public synchronized void appendName(final String str) {
    // The string is put in front of the name, and the same string is passed on to every stored
    // value.
    name = str + name;

    for (DataValue dv : values) {
      if (null != dv) {
        dv.appendReferenceName(str);
      }
    }
  }

  /**
   * Replaces each null slot with an EmptyArrayDataValue so that later reads stop logging; the
   * nested putValue call runs under the same lock.
   */
  protected synchronized void fillGaps() {
    for (int i = 0; i < values.size(); i++) {
      DataValue dv = (DataValue)values.get(i);
      if (null == dv) {
        dv = new EmptyArrayDataValue("");
        putValue(dv, i);
      }
    }
  }
}
