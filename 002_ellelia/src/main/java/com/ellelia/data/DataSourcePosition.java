/*
 * Tracks the current row of one DataSource for a virtual user, moving through rows according to
 * the source's iteration scope and the caller's mode. init() picks the starting row, advance()
 * steps by creating the row at the next index, and the accessors read values from the current row.
 * A null current row is reported through AppLogger.firewall, and the accessors then return
 * defaults.
 */
package com.ellelia.data;

import com.ellelia.util.AppLogger;

public class DataSourcePosition implements Position {

  DataSource source;

  DataRow currentRow;

  protected DataSourcePosition(DataSource source) {
    this.source = source;
    reset();
  }

  public void reset() {
    currentRow = source.getFirstDataRow();
  }

  /**
   * Scope 1 restarts at the first data row and scope 0 asks the source for its next row; any other
   * scope keeps the current row.
   */
  public void init(int mode) throws DataSourceException {
    if (source.getIterationScope() == 1) {
      currentRow = source.getFirstDataRow();
    } else if (source.getIterationScope() == 0) {
      setToNewPosition();
    }
  }

  public boolean isFirstPosition() {
    boolean ret = false;
    if (currentRow == null) {
      AppLogger.firewall("Should not call when currentRow is null");
    } else {
      ret = currentRow.isFirstRow();
    }
    return ret;
  }

  public boolean isLastPosition() {
    boolean ret = false;
    if (currentRow == null) {
      AppLogger.firewall("Should not call when currentRow is null");
    } else {
      ret = currentRow.isLastRow();
    }
    return ret;
  }

  void doLastPosition() {
    source.doLastPosition();
  }

  /**
   * Advances the virtual user's data source position according to the data source and virtual user
   * options.
   *
   * @param mode - the use scenario for this data source
   */
  public final boolean advance(int mode) throws DataSourceException {
    boolean ret = false;
    // In mode 2 a single-row scope keeps the current row and reports false, as at the end of data.
    if (mode == 2 && source.getIterationScope() == 0) {
      // single-row iteration does not advance in this mode
    } else {
      ret = advance();
    }
    return ret;
  }

  /** Advances the virtual user to the next data record; returns false at the last one. */
  public boolean advance() {
    if (currentRow == null) {
      AppLogger.firewall("Should not call when currentRow is null");
      return false;
    }
    // At the last row the source is told through doLastPosition() and the position does not move.
    if (isLastPosition()) {
      doLastPosition();
      return false;
    }
    currentRow = source.createDataRow(currentRow.getIndex() + 1);
    return true;
  }

  public void setToNewPosition() throws DataSourceException {
    try {
      currentRow = source.getNextRow();
    } catch (DataSourceException dse) {
      // Clearing the row makes later calls fall into the null-row branches instead of reading a
      // stale row.
      currentRow = null;
      throw dse;
    }
  }

  public void setToPosition(int row) {
    currentRow = source.createDataRow(row);
  }

  public DataValue getDataValue(String column) throws DataSourceException {
    DataValue ret = null;
    if (currentRow == null) {
      AppLogger.firewall("Should not call when currentRow is null");
      ret = new DataValue("");
    } else {
      ret = currentRow.getDataValue(column);
    }
    return ret;
  }

  public String getValue(String column) throws DataSourceException {
    return getDataValue(column).getValueAsString();
  }

  public Object getInterpretedValue(Interpreter interpreter, String column)
      throws DataSourceException {
    if (currentRow == null) {
      throw new DataSourceException("No row specified");
    } else {
      return interpreter.interpret(currentRow, column);
    }
  }

  public String getName() {
    return source.getName();
  }

  public DataRow getRowJUnit() {
    return getRow();
  }

  public DataRow getRow() {
    if (currentRow == null) {
      AppLogger.firewall("Should not call when currentRow is null");
    }
    return currentRow;
  }

  public int getRowIndex() {
    // -1 means there is no current row.
    int rowIndex = -1;
    DataRow row = getRow();
    if (row != null) {
      rowIndex = row.getIndex();
    }
    return rowIndex;
  }

  public DataRowReference getDataRowReference() {
    DataRow dataRow = getRow();
    DataRowReference row = null;
    if (dataRow != null) {
      row = dataRow.createReference();
    } else {
      // With no current row the reference points at row 1 of this source, and both position flags
      // below come out false.
      row = new DataRowReference(1, getDataSource().getName());
    }
    row.setFirstPosition(isFirstPosition());
    row.setLastPosition(isLastPosition());
    return row;
  }

  public DataSource getDataSource() {
    return source;
  }

  public void unlock() {
    if (currentRow != null) {
      currentRow.unlock();
    }
  }

  public String toString() {
    String ret = "";
    if (currentRow != null) {
      ret = currentRow.toString();
    }
    return ret;
  }

  public int getRowCount() {
    return source.getRowCount();
  }
}
