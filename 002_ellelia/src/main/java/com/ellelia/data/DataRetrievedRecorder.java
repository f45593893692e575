package com.ellelia.data;

import java.util.Map;
import java.util.TreeMap;

/**
 * Provides class for reporting what kind of data is getting retrieved. 
 */
public class DataRetrievedRecorder
{

  private Map<DataRetrievedKey, String> data;
  private MultiDataRowReference rowref = MultiDataRowReference.NO_ROW;
  public static final String VIRTUAL_COLUMN = ""; //$NON-NLS-1$

  /**
   * Records the row and, if the row allows it, the value retrieved from the given column
   */
  public void addData(DataRowReference row, String columnName, String value)
  {
    // The map and row collection are created on the first call even if the row then declines
    // recording. Until then getData returns null.
    if (data == null)
    {
      data = new TreeMap<DataRetrievedKey, String>();
      rowref = new MultiDataRowReference();
    }
    // A row can refuse to be recorded at all, or be recorded without its value.
    if(!row.recordDataRetrieved(columnName))
    {
        return;
    }

    rowref.add(row);
    if(row.recordColumnValue())
    {
        // Keys are ordered by DataRetrievedKey; a repeated column replaces its earlier value.
        data.put(new DataRetrievedKey(columnName), value);
    }
  }

  public Map<DataRetrievedKey, String> getData()
  {
    return data;
  }
  
  public MultiDataRowReference getDataRetrievedRow()
  {
      return rowref;
  }

  /**
   * Remove all data the recorder holds
   *
   */
  public void clearData()
  {
    data = null;
    rowref = MultiDataRowReference.NO_ROW;
  }
}
