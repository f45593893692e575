/*
 * Steps through a list of dataset rows, rebuilding currentRow as a RepositoryDataRow for each
 * index on every advance. The single-row constructor leaves the list null, so movement falls back
 * to the superclass. getKeyValue reads the key map of the row at the current index.
 */
package com.ellelia.data;

import com.ellelia.data.repository.IDataSetRecord;
import com.ellelia.data.repository.RepositoryException;
import com.ellelia.util.AppLogger;

import java.util.List;

public class RepositoryDataSourcePosition
    extends DataSourcePosition
{
    private List<IDataSetRecord> _dataSetRows = null;
    /**
     * Starts at 0 so the constructor wraps row 0, and the first advance moves to row 1.
     */
    private int _dataRow = 0;

    public RepositoryDataSourcePosition( RepositoryDataRow dataRow, DataSource source )
    {
        super( source );
        super.currentRow = dataRow;
    }

    public RepositoryDataSourcePosition(List<IDataSetRecord> dataSetRows, DataSource source)
        throws DataSourceException
    {
        super(source);
        _dataSetRows = dataSetRows;
        if( _dataSetRows != null && !_dataSetRows.isEmpty() ) {
            super.currentRow = new RepositoryDataRow( source, _dataRow, _dataSetRows.get( _dataRow ) );
        }
    }

    public boolean advance()
    {
        if( _dataSetRows == null ) {
            return super.advance();
        } else if( _dataSetRows.isEmpty() ) {
            return false;
        } else {
            // The index is incremented before the bound check. After the last row it equals the
            // size, so getKeyValue returns null from then on.
            _dataRow++;
            if( _dataRow < _dataSetRows.size() ) {
                try{
                    super.currentRow = new RepositoryDataRow( source, _dataRow, _dataSetRows.get( _dataRow ) );
                    return true;
                } catch( DataSourceException e ) {
                    // A row that cannot be built ends the iteration. The repository cause is
                    // logged when present, otherwise the wrapper is logged.
                    Throwable cause = e.getCause();
                    if( cause != null && cause instanceof RepositoryException ) {
                        AppLogger.logException( cause );
                        return false;
                    }
                    AppLogger.logException( e );
                    return false;
                }
            }
            else {
                return false;
            }
        }
    }

    public String getKeyValue( String key ) throws RepositoryException {
        if( _dataSetRows != null && !_dataSetRows.isEmpty() 
                && _dataRow < _dataSetRows.size() ) {
            return (String)_dataSetRows.get( _dataRow ).getKey().get( key );
        }
        return null;
    }
    
    public DataRowReference getDataRowReference() {
        DataRowReference ref = super.getDataRowReference();
        ref.setRecordColumnValue( false );
        return ref;
    }
}
