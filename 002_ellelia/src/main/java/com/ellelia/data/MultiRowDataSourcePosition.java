/*
 * Serves column values from a group of consecutive source rows built by source.createMultiRow,
 * keeping the group in dataRows and the active row in currentRow at offset index. Asking for a
 * column already read from the current row moves to the next row of the group, wrapping to the
 * group's start after its end, so repeated reads of the same columns cycle through the rows. The
 * group size comes from the source's advanced options, and a group number maps to its starting row
 * by multiplying by that size. reset, advance and setToPosition each rebuild the group and return
 * to its first row.
 */
package com.ellelia.data;

import com.ellelia.util.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A position spanning a group of rows. Values are taken from the current row
 * until a column is requested a second time; then the position moves on to
 * the next row of the group.
 */
public class MultiRowDataSourcePosition extends DataSourcePosition
{
  protected List<DataRow> dataRows;
  protected int index;
  /**
   * Used as a set of the column names read from currentRow; a repeated request clears it and moves
   * on to the next row.
   */
  protected Map<String, String> columns = new HashMap<String, String>();
  
  private static final Random random = new Random();

  protected MultiRowDataSourcePosition(final DataSource source)
  {
    super(source);
  }

  public void reset()
  {
    dataRows = source.getFirstMultiRow();
    currentRow = getFirstRow();
    index = 0;
    columns = new HashMap<String, String>();
  }
  
  private DataRow getNextDataRow()
  {
    DataRow ret = null;
    if (dataRows == null || dataRows.size() == 0)
    {
      AppLogger.firewall("Should not call when dataRows "
          + "is null or size 0");
    }
    else
    {
      // Steps forward and wraps past the end; with three rows, for example, index goes 1, 2, then
      // back to 0.
      index++;
      if (index < dataRows.size())
      {
        ret = dataRows.get(index);
      }
      else
      {
        index = 0;
        ret = dataRows.get(index);
      }
    }
    return ret;
  }
  
  private DataRow getFirstRow()
  {
    DataRow firstRow = null;
    if (dataRows == null || dataRows.size() == 0)
    {
      AppLogger.firewall("Should not call when dataRows "
          + "is null or size 0");
    }
    else
    {
      firstRow = dataRows.get(0);
    }
    return firstRow;
  }

  public boolean isFirstPosition()
  {
    DataRow firstRow = getFirstRow();
    if (firstRow != null && firstRow.isFirstRow())
    {
      return true;
    }
    return false;
  }
  
  private DataRow getLastRow()
  {
    DataRow lastRow = null;
    if (dataRows == null || dataRows.size() == 0)
    {
      AppLogger.firewall("Should not call when dataRows "
          + "is null or size 0");
    }
    else
    {
      lastRow = dataRows.get(dataRows.size() - 1);
    }
    return lastRow;
  }

  public boolean isLastPosition()
  {
    DataRow lastRow = getLastRow();
    if (lastRow != null && lastRow.isLastRow())
    {
      return true;
    }
    return false;
  }

  public boolean advance()
  {
    columns.clear();
    boolean ret = false;
    DataRow lastRow = getLastRow();
    if (lastRow != null && !lastRow.isLastRow())
    {
      // The next group begins right after the current group's last source row. When that row is
      // the source's last, the group stays as it is and false is returned, though the tracked
      // columns are still cleared.
      dataRows = source.createMultiRow(lastRow.getIndex() + 1);
      currentRow = getFirstRow();
      index = 0;
      ret = true;
    }
    return ret;
  }
  
  /**
   * Jump directly to a new random position.
   * 
   * @see com.ellelia.data.DataSourcePosition#setToNewPosition()
   */
  public void setToNewPosition() throws DataSourceException
  {
    int rowCount = getRowCount();
    // Random.nextInt needs a positive bound, so an empty or partial-group source still picks group
    // 0.
    if (rowCount < 1)
    {
      rowCount = 1;
    }
    int row = random.nextInt(rowCount);
    setToPosition(row);
  }

  public synchronized DataValue getDataValue(final String column)
      throws DataSourceException
  {
    DataValue ret = null;
    if (currentRow == null)
    {
      AppLogger.firewall("Should not call when currentRow "
          + "is null");
      ret = new DataValue("");
    }
    else
    {
      // For example, reading A, then B, then A again moves to the next row before the second A is
      // returned, and the tracked set restarts with just A.
      if (columns.containsKey(column))
      {
        columns.clear();
        currentRow = getNextDataRow();
      }

      // Keep track of what columns we got from the entire row.
      // (Used for internal book keeping only.)
      columns.put(column, column);
  
      if (currentRow != null)
      {
        ret = currentRow.getDataValue(column);
      }
    }
    return ret;
  }

  public synchronized String getValue(String column) throws DataSourceException
  {
    return getDataValue(column).getValueAsString();
  }

  public Object getInterpretedValue(Interpreter interpreter, String column)
      throws DataSourceException
  {
    Object ret = null;
    if (currentRow == null)
    {
      AppLogger.firewall("Should not call when currentRow "
          + "is null");
      ret = "";
    }
    else
    {
      if (columns.containsKey(column))
      {
        columns.clear();
        currentRow = getNextDataRow();
      }

      // Keep track of what columns we got from the entire row.
      // (Used for internal book keeping only.)
      columns.put(column, column);

      ret = interpreter.interpret(currentRow, column);
    }

    return ret;
  }

  public int getRowCount()
  {
    // Counts whole groups only; 10 source rows in groups of 3 give 3.
    return source.getRowCount() / getNumRows();
  }

  public void setToPosition(int row)
  {
    // Turns a group number into its starting source row; group 2 with groups of 3 starts at row 6.
    dataRows = source.createMultiRow(row * getNumRows());
    currentRow = getFirstRow();
    index = 0;
  }

  private int getNumRows()
  {
    AdvancedOptions ao = source.getAdvancedOptions();
    // Without advanced options, each group is a single row.
    int rows = 1;
    if (ao != null)
    {
      rows = ao.getNumRows();
    }
    else
    {
      AppLogger.firewall("Unexpected null Advanced Options");
    }
    return rows;
  }
}
