/*
 * Wraps one dataset row, meaning its record and key map, as a DataRow. Column lookups by name go
 * through the RepositoryData static helpers, which read the record field and fall back to the key
 * map. Lookups by index go to the source.
 */
package com.ellelia.data;

import com.ellelia.data.repository.IDataRecord;
import com.ellelia.data.repository.IDataSetRecord;
import com.ellelia.data.repository.IRecordType;
import com.ellelia.data.repository.RepositoryException;

  public class RepositoryDataRow
    extends DataRow
  {
    private IDataRecord       _record;
    private RepositoryDataKeys _keys;


    public RepositoryDataRow( DataSource source, int index, IDataSetRecord dataSetRecord)
       throws DataSourceException {
      super( source, index );

      try {
        _record = dataSetRecord.getValue();
        _keys = new RepositoryDataKeys(dataSetRecord.getKey());
      } catch ( RepositoryException e ){
        // Key or record access failures surface as DataSourceException, so callers handle a single
        // exception type.
        throw new DataSourceException(e);
      }
    }


    public RepositoryDataRow( DataSource source, int index, IDataRecord record, RepositoryDataKeys keys )
    {
      super( source, index );

      _record = record;
      _keys = keys;
    }


    public DataValue getDataValue( String column )
      throws DataSourceException
    {
      // A name missing from both the record and the keys causes an exception rather than a null.
      return RepositoryData.getRepositoryDataValue(_record, _keys, column, source.getName() );
    }


    public String getValue( String column )
      throws DataSourceException
    {
      return RepositoryData.getRepositoryDataString(_record, _keys, column, source.getName() );
    }


    public String getValue( int column )
      throws DataSourceException
    {
      // Index lookups bypass the record and ask the source by row index.
      return source.getValue( index, column );
    }


    public String toString()
    {
      String typeName;
      IRecordType type = _record.getRecordType();
      // With no record type, the text reads like "src (: id)".
      if( type == null ) {
        typeName = "";
      }
      else {
        typeName = type.getName();
      }

      return source.getName() + " (" + typeName + ": " + _record.getPrettyId() + ')';
    }
  }
