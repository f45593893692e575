/*
 * Holds one sheet as an ordered list of named columns and gives cell access by column name or
 * index. Access by name throws DataSourceException for a null or unknown name, while reads and
 * writes by index check for a null column and log through AppLogger.firewall. The row count is the
 * length of the longest column, so reads past the end of a shorter column get the empty value
 * supplied by DataColumn. createSpreadsheetModel copies an inclusive row range into a
 * SpreadsheetModel.
 */
package com.ellelia.data;

import com.ellelia.gui.GuiConstants;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Encapsulates one logical sheet of data.  It's basically a container of columns.
 */
public class Data
{
  /**
   * The list of columns, in order.
   */
  private List<DataColumn> columns = new ArrayList<>();

  /**
   * Duplicate names are allowed; getColumn(String) returns the first match.
   */
  protected void addColumn(final String name) {
    columns.add(new DataColumn(name));
  }

  protected void addColumn(final DataColumn dataColumn) {
    columns.add(dataColumn);
  }

  /**
   * Used by createSpreadsheetModel; a missing column logs and yields "".
   */
  private String getValue(final int row, final int col) {
    DataColumn column = getColumn(col);
    if (null != column) {
      return column.getValue(row);
    } else {
      AppLogger.firewall("Unable to get value for column: " + col);
    }
    return "";
  }

  /**
   * Fails with DataSourceException for a null or unknown column name, and otherwise delegates the
   * row lookup to the column.
   */
  protected DataValue getDataValue(final String sourceName, final int row, final String columnName) throws DataSourceException {
    if (null == columnName) {
      throw new DataSourceException(GuiConstants.get("no.column.specified") + ".");
    }
    DataColumn column = getColumn(columnName);
    if (null == column) {
      throw new DataSourceException(GuiConstants.get("the.data.source") + " " + sourceName + " " + GuiConstants.get("does.not.contain.column") + " " + columnName + ".");
    }
    return column.getDataValue(row);
  }

  protected String getValue(final String sourceName, final int row, final String columnName) throws DataSourceException {
      return getDataValue(sourceName, row, columnName).getValueAsString ();
  }

  protected String getValue(final String sourceName, final int row, final int col) throws DataSourceException {
      // A negative index is reported as no column specified.
      if (col < 0) {
          throw new DataSourceException(GuiConstants.get("no.column.specified") + ".");
      }
      DataColumn column = getColumn(col);
      if (null == column) {
        throw new DataSourceException(GuiConstants.get("the.data.source") + " " + sourceName + " " + GuiConstants.get("does.not.contain.column") + " " + col + ".");
      }
      return column.getValue(row);
  }

  protected void putValue(final String value, final int row, final int col) {
    putValue(new DataValue(value), row, col);
  }

  protected void putValue(final DataValue value, final int row, final int col) {
    DataColumn column = getColumn(col);
    if (column != null) {
      column.putValue(value, row);
    } else {
      AppLogger.firewall("Unable to put value into column: " + col);
    }
  }

  public DataColumn getColumn(final String name) {
    for (DataColumn column : columns) {
      // A null name throws NullPointerException here; getDataValue rejects null before calling
      // this.
      if (name.equals(column.getName())) {
        return column;
      }
    }
    return null;
  }

  public DataColumn getColumn(final int col) {
    // An index outside 0..size-1 makes List.get throw IndexOutOfBoundsException.
    return columns.get(col);
  }

  public int getRowCount() {
    if (getColumnCount() == 0) {
      return 0;
    }

    // Columns can differ in length; the longest sets the row count, so columns of 3 and 5 cells
    // give 5.
    int maxCount = 0;

    for (DataColumn column : columns) {
      int rowCount = column.getRowCount();
      if (rowCount > maxCount) {
        maxCount = rowCount;
      }
    }

    return maxCount;
  }

  public int getColumnCount() {
    return columns.size();
  }

  public List<String> getColumnNames() {
    List<String> ret = new ArrayList<>();
    for (DataColumn c : columns) {
      ret.add(c.getName());
    }
    return ret;
  }

  protected DataRow createRow(final DataSource source, final int row) {
    return new DataRow(source, row);
  }


  public SpreadsheetModel createSpreadsheetModel(final boolean sizeToDefault) {
    // endRow is inclusive; with no rows the range is 0..-1, which gives a model with zero rows.
    return createSpreadsheetModel(0, getRowCount() - 1, sizeToDefault);
  }

  public SpreadsheetModel createSpreadsheetModel(final int startRow, final int endRow, final boolean sizeToDefault) {
    int colCount = getColumnCount();
    // Example: startRow 5 and endRow 9 give 5 rows, and model row 0 holds data row 5.
    int numRows = endRow - startRow + 1;

    SpreadsheetModel model = new SpreadsheetModel(numRows, colCount, sizeToDefault);

    Iterator<String> it = getColumnNames().iterator();
    int col = 0;
    while (it.hasNext()) {
      model.setColumnName(col, (String)it.next());
      col++;
    }

    for (int row = 0; row < numRows; row++) {
      for (int col1 = 0; col1 < colCount; col1++) {
        model.setValueAt(getValue(row + startRow, col1), row, col1);
      }
    }

    return model;
  }

  /**
   * Checks that a data object contains at least one data point.
   *
   * @param name Name to be used in any error message. May not be null.
   * @return Always false; an exception is thrown if there is no data.
   */
  public boolean checkContents(final String name) throws DataSourceException {

    // Make sure file has valid data.
    if (getRowCount() == 0) {
      StringBuilder msg = new StringBuilder();
      msg.append(GuiConstants.get("the.data.source"));
      msg.append(" " + "\"" + name + "\" ");
      msg.append(GuiConstants.get("contains.no.data") + ".");
      throw new DataSourceException(msg.toString());
    }
    // Returns only false; an empty sheet leaves by the exception instead.
    return false;
  }

  protected void removeColumn(final String name) {
    Iterator<DataColumn> it = columns.iterator();
    while (it.hasNext()) {
      DataColumn dc = (DataColumn)it.next();
      // Removes every column with a matching name, not just the first one.
      if (StringUtil.equals(dc.getName(), name)) {
        it.remove();
      }
    }
  }

  protected void removeColumn(final int index) {
    // An out-of-range index is ignored rather than thrown.
    if (index > -1 && index < columns.size()) {
      columns.remove(index);
    }
  }

  /**
   * A simple debug dump of the contents of this data.
   */
  public void dump() {
    // getRowCount is evaluated again on every pass of the loop.
    for (int row = 0; row < getRowCount(); row++) {
      System.out.println("Row: " + row);

      for (int col = 0; col < getColumnCount(); col++) {
        DataColumn c = getColumn(col);
        if (null != c) {
          DataValue dataValue = c.getDataValue(row);

          System.out.println("Column: " + col + " - " + c.getName());
          dataValue.debug("");
        }
      }

      System.out.println();
    }
  }

}
