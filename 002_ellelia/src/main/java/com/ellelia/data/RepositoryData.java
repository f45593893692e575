package com.ellelia.data;

import com.ellelia.data.repository.FieldType;
import com.ellelia.data.repository.IDataRecord;
import com.ellelia.data.repository.IDataRepository;
import com.ellelia.data.repository.IDataSetRecord;
import com.ellelia.data.repository.IRecordType;
import com.ellelia.data.repository.RepositoryException;
import com.ellelia.data.repository.RepositoryUpdateException;
import com.ellelia.data.repository.util.INullObject;
import com.ellelia.gui.GuiConstants;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xtest.common.nls.NLS;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of Data that provides the view onto a data repository.
 */

public class RepositoryData extends Data {

    /** Repository object reference. */
    private RepositoryImpl _ds = null;

    /** Holds record rows in this data java object. */
    private IDataRecord _record = null;

    /** Holds record keys for data rows in this data java object. */;
    private RepositoryDataKeys _keys;
    private List<String> _keyNames;

    /** Holds parent record rows if available. */
    private IDataRecord _parent = null;

    /** Holds the name of column on which this recored depends on. */
    private String _columnName;

    /** The data row from which the data came. */
    private int _row = -1;

    /**
     * Cached row count for this instance of RepositoryData,
     * 0 until it has been loaded from the repository.
     */
    private int _rowCount = 0;

    /** The data set name for which _rowCount was loaded. */
    private String _rowCountDataSetName;

    /**
     * The data set name should be the same as the dataset name in
     * _ds. If it is changed by assigning a new DataSet object to the
     * the corresponding data source argument, then the _rows needs to
     * updated
     */
    private String _dataSetName;

    /**
     * Holds the rows of the dataset to which this record belongs.
     */
    private List<IDataSetRecord> _rows;

    /**
     * Class constructor.<br>
     * The dataset rows are loaded only when a row specifier is given.
     */
    public RepositoryData( RepositoryImpl dataSource, RowSpecifier specifier ) {
        // Columns are set up before rows. Rows, and the keys taken from them, are loaded only when
        // a row specifier is given.
        _ds = dataSource;
        initColumns();
        if( specifier != null ) {
            initRows();
        }
    }

    /**
     * Constructor for a single record from a data repository.
     * @param record an instance of a java object reprentation of a record 
     *        from a data repository.
     * @param keys
     * @param parent
     * @param columnName
     */
    public RepositoryData( IDataRecord record, RepositoryDataKeys keys,
        IDataRecord parent, String columnName ) {
        _record = record;
        _keys = keys;
        // Copied into a separate list so the key names do not change if the key map does.
        _keyNames = new LinkedList<String>( _keys.getKeyNames() );
        _parent = parent;
        _columnName = columnName;
        initColumns();
    }

    /**
     * Returns RepositoryData object data record.
     * @return Returns RepositoryData object data record.
     */
    public IDataRecord getRecord() {
        return _record;
    }

    /**
     * Returns the keys for the containing dataset of this record.
     * The actual association between the data set and this record
     * is not maintained. Only the keys for the containing dataset
     * are stored in this record.
     * @return the key column to key value mapping for the data set.
     */
    public RepositoryDataKeys getKeys() {
        return _keys;
    }

    /**
     * Checks if repository data contents are valid.
     * This method connects the data repository before checking the
     * data contents.
     *
     * @param locatorName locator name
     *
     * @return true if data source contents are valid, false otherwise
     */
    public boolean checkContents( String locatorName ) throws
        DataSourceException {
        // The repository must be connected before the base check runs. A connect failure is
        // rethrown as DataSourceException.
        IDataRepository repository = _ds.getRepository();
        try {
            repository.connect();
        } catch( RepositoryUpdateException e ) {
            throw new DataSourceException( e );
        }

        return super.checkContents( locatorName );
    }

    /**
     * Populates the rows variable with the dataset rows and takes the
     * keys from the first row.
     */
    private void initRows() {
        // Failures are only logged. If loading throws, _rows is left as it was (null on first use)
        // and _keys is unchanged.
        try {
            IDataRepository repository = _ds.getRepository();
            repository.connect();
            _rows = repository.getDataSetRows(
                _ds.getDataSetName(),
                true );

            // Keys come from the first row only. An empty data set leaves _keys and _keyNames
            // unchanged.
            if( !_rows.isEmpty() ) {
                _keys = new RepositoryDataKeys( _rows.get( 0 ).getKey() );

                _keyNames = new LinkedList<String>(
                    _keys.getKeyNames() );

            }

        } catch( RepositoryException e ) {
            AppLogger.firewall( "Unable to load data set: "
                + _ds.getDataSetName() + " rows due to "
                + e.getMessage() );
            AppLogger.logException( e );
        } catch( RepositoryUpdateException e ) {
            AppLogger.firewall( "Unable to load data set: "
                + _ds.getDataSetName() + " rows due to "
                + e.getMessage() );
            AppLogger.logException( e );
        }
    }

    /**
     * Populates columns variable with all expected columns for this data
     * object type based on the associated data set.
     */
    private void initColumns() {
        // The record's own type is used when a record is held. Otherwise the type is looked up by
        // the data set's first value type name. With neither, no columns are added.
        IRecordType recordType = null;
        if( _record != null ) {
            recordType = _record.getRecordType();
        } else if( _ds != null ) {
            String typeName = this.getRecordTypeName();
            // No type name, e.g. when the repository does not connect, means no columns.
            if( !StringUtil.hasContent( typeName ) ) {
                return;
            }
            IDataRepository repository = _ds.getRepository();
            try {
                repository.connect();
                recordType = repository.getRecordType( typeName );
            } catch( RepositoryException e ) {
                AppLogger.firewall( "Unable to load data class: "
                    + typeName + " due to " + e.getMessage() );
                AppLogger.logException( e );
            } catch( RepositoryUpdateException e ) {
                AppLogger.logException( e );
            }
        }

        if( recordType == null ) {
            return;
        }

        List<String> fields = recordType.getFields();
        for( String field : fields ) {
            super.addColumn( field );
        }
    }

    /**
     * Returns the top level record type name for records in the data source
     * that this data object implements.
     * @return the top level record type name for records in the data source.
     */
    private String getRecordTypeName() {
        // Returns null when connect reports false, when no value record types exist, or when the
        // lookup fails. Only the first type is used.
        String typeName = null;
        String dataSetName = _ds.getDataSetName();

        try {
            IDataRepository repository = _ds.getRepository();
            if( !repository.connect() ) {
                return null;
            }

            List<IRecordType> types =
                repository.getDataSetValueRecordTypes( dataSetName );

            if( types != null && !types.isEmpty() ) {
                typeName = types.get( 0 ).getName();
            }
        } catch( RepositoryException e ) {
            AppLogger.firewall(
                "Unable to load data class for data set: "
                    + dataSetName + " due to "
                    + e.getLocalizedMessage() );
        } catch( RepositoryUpdateException e ) {
            AppLogger.logException( e );
        }
        return typeName;
    }

    /**
     * Get DataValue object based on record, keys, fieldName, dataSrcName
     * @param record
     * @param keys
     * @param fieldName
     * @param dataSrcName
     * @return DataValue object
     */
    public static DataValue getRepositoryDataValue(
        IDataRecord record, RepositoryDataKeys keys,
        String fieldName, String dataSrcName )
                throws DataSourceException {

        // A missing record yields an empty value rather than an error.
        if( record == null ) {
            return new DataValue( "" );
        }

        Object fieldValue = null;
        FieldType fieldType = null;

        try {
            fieldValue = record.getField( fieldName );
            // A name that is not a field of the record is looked up as a key column and always
            // treated as a string.
            if( fieldValue == null ) {
                fieldValue = keys.getString( fieldName );
                fieldType = FieldType.STRING;
            } else {
                fieldType = record.getFieldType( fieldName );
            }
        } catch( RepositoryException re ) {
            throw new DataSourceException( re );
        }

        // Reached when the name is neither a field nor a key column.
        if( fieldValue == null ) {
            throw new DataSourceException(
                GuiConstants.get( "the.data.source" )
                    + " "
                    + dataSrcName
                    + " "
                    + GuiConstants.get(
                        "does.not.contain.column" )
                    + " " + fieldName + "." );
        }

        // Field types other than STRING, LIST and RECORD are not supported.
        DataValue ret = null;
        switch( fieldType ) {
        case STRING:
            // The literal marker strings set the nil or exclude flag, and the marker text is kept
            // as the value.
            ret = new RepositoryStringDataValue( (String)fieldValue );
            ((RepositoryStringDataValue)ret).setIsNil(
                "[parasoft_null]".equals( fieldValue ) );
            ((RepositoryStringDataValue)ret).setIsExclude(
                "[parasoft_exclude]".equals( fieldValue ) );
            break;
        case LIST:
            // A list that is an INullObject is reported as null, while an ordinary empty list is
            // reported as empty, so the two stay distinguishable.
            ret = new MultipleRowDataValue();
            ((MultipleRowDataValue)ret).setIsNullValue(
                (fieldValue instanceof INullObject) );
            ((MultipleRowDataValue)ret).setIsEmptyValue(
                (((List<?>)fieldValue).isEmpty() && !(fieldValue instanceof INullObject)) );
            //Just in case we have a mixed type list wrap it in DataValue objects:
            for( String value : (List<String>)fieldValue ) {
                ((MultipleRowDataValue)ret).addDataValue( new DataValue(
                    value ) );
            }
            break;
        case RECORD:
            ret = new RepositoryDataValue( (List<IDataRecord>)fieldValue,
                keys, record, fieldName );
            break;
        // Field types other than the three above are reported together with the value's actual
        // class.
        default:
            throw new DataSourceException( "Field " + fieldName
                + " from "
                + dataSrcName
                + " is a "
                + fieldValue.getClass().getName()
                + " value but FieldType was " + fieldType );
        }

        return ret;
    }

    /**
     * Gets the DataRepository string value.
     * @param record the record that contains the value identified by the
     * field  name.
     * @param keys the key to use.
     * @param fieldName the name of the field in the record.
     * @param dataSrcName data source name
     * @return the string value for the field
     * @throws DataSourceException
     */
    public static String getRepositoryDataString(
        IDataRecord record, RepositoryDataKeys keys,
        String fieldName, String dataSrcName )
                throws DataSourceException {
        // A String field value wins. A missing or non-String field falls back to the key column of
        // the same name, and if neither exists an exception is thrown.
        try {
            Object fieldValue = record.getField( fieldName );
            if( fieldValue instanceof String ) {
                return (String)fieldValue;
            }
        } catch( RepositoryException re ) {
            throw new DataSourceException( re );
        }

        // The string value may be a key column but not a field in the data
        String keyValue = keys.getString( fieldName );
        if( keyValue != null ) {
            return keyValue;
        }

        throw new DataSourceException( NLS.getFormatted(
            GuiConstants.get( "data.repo.field.type" ),
            new Object[] { dataSrcName,
                record.getRecordType().getName(),
                fieldName } ),
            false, GuiConstants.get( "data.repo.check.data" ) );
    }

    /**
     * Gets a data record from a repository dataset row.
     * @param dataSrcName the name of the data source to include in error
     * messages
     * @param row the row index to retrieve the record from. This is zero
     * based.
     * @return the data record
     * @throws DataSourceException 
     */
    IDataRecord getDataRecord( String dataSrcName, int row )
            throws DataSourceException {

        // If this changed then we need to reinit the rows
        if( _rows == null || _dataSetName == null ||
            !_dataSetName.equals( _ds.getDataSetName() ) ) {
            // Rows are reloaded when never loaded or when the data source now names a different
            // data set. The name is recorded afterwards so the next call can detect a change.
            initRows();
            _dataSetName = _ds.getDataSetName();
        }

        // Also reached when reloading failed and left _rows null.
        if( _rows == null || row >= _rows.size() ) {
            throw new DataSourceException(
                NLS.getFormatted( GuiConstants.get(
                    "data.repo.missing.record" ),
                    new Object[] { dataSrcName,
                        Integer.valueOf( row ) } ) );
        }

        // A negative row reads the first row, e.g. -1 reads index 0, while _row below still
        // records -1.
        IDataSetRecord iDataSetRecord = _rows.get( row > 0 ? row : 0 );

        if( iDataSetRecord == null ) {
            throw new DataSourceException(
                NLS.getFormatted( GuiConstants.get(
                    "data.repo.missing.record" ),
                    new Object[] { dataSrcName,
                        Integer.valueOf( row ) } ) );
        }

        try {
            // This call replaces the held record, keys and key names with those of the selected
            // row.
            _record = iDataSetRecord.getValue();
            _keys = new RepositoryDataKeys( iDataSetRecord.getKey() );
            _keyNames = new LinkedList<String>( _keys.getKeyNames() );
        } catch( RepositoryException re ) {
            throw new DataSourceException( re );
        }
        _row = row;
        return _record;
    }

    // *********************************************************** //
    // Implementation of Data interface methods                    //
    // *********************************************************** //

    /**
     * Provides object specified by Data interface. Retrieves data value
     * specified by the column name and row number.
     * @param name name of the data source
     * @param row index of the row in which data value for specifed column
     *            should be retrieved
     * @param column name of the column from which a data value should be read
     */
    protected DataValue getDataValue( String name, int row, String column )
        throws DataSourceException {
        return getRepositoryDataValue( name, row, column );
    }

    /**
     * Provides object specified by Data interface. Retrieves data value
     * specified by the column name and row number.
     * @param name name of the data source
     * @param row index of the row in which data value for specified column
     *            should be retrieved
     * @param column name of the column from which a data value should be read
     */
    public DataValue getRepositoryDataValue( String name, int row, String column )
            throws DataSourceException{
        // Java evaluates arguments left to right, so getDataRecord runs first and _keys is read
        // only after it was updated for this row.
        return getRepositoryDataValue(
            getDataRecord( name, row ), _keys, column, name );
    }

    /**
     * Gets the number of rows in this data object.
     * @return the number of rows in this data object.
     */
    public int getRowCount() {

        // Return the cached count once it has been loaded for the current data set
        String dataSetName = _ds.getDataSetName();
        if( _rowCount > 0 && StringUtil.equals( dataSetName, _rowCountDataSetName ) ) {
            // Only a positive count is cached. A zero count or a failed lookup is retried on every
            // call, and with no repository the result is 0.
            return _rowCount;
        }

        _rowCount = 0;
        _rowCountDataSetName = dataSetName;
        IDataRepository repo = _ds.getRepository();
        if( repo != null ) {
            try {
                repo.connect();
                _rowCount = repo.getDataSetRowCount( _ds.getDataSetName() );
            } catch( RepositoryException e ) {
                AppLogger.firewall( "Unable to get data set rows for data set: "
                    + _ds.getDataSetName() );
                AppLogger.logException( e );
            } catch( RepositoryUpdateException e ) {
                AppLogger.logException( e );
            }
        }

        return _rowCount;
    }

    /**
     * Returns the row number to which this object belongs to.
     * @return row number to which this object belongs to
     */
    public int getRow() {
        return _row;
    }

    /**
     * Returns parent record rows for this data object.
     * @return parent record rows for this data object.
     */
    public IDataRecord getParentRecord() {
        return _parent;
    }

    /**
     * Returns the column name for this data object.
     * @return the column name for this data object.
     */
    public String getColumnName() {
        return _columnName;
    }

    /**
     * Synchronized so the lazy fill happens once. Key names already set from the keys are kept.
     * Otherwise they are the STRING fields of the data set's top-level type, and they stay null
     * when that type is missing or the lookup fails.
     */
    public synchronized List<String> getKeyNames() {
        if( _keyNames == null ) {
            try {
                IRecordType topLevel
                    = _ds.getRepository().getDataSetRecordType(
                        _ds.getDataSetName() );
                if( topLevel != null ) {
                    _keyNames = new LinkedList<String>();
                    for( String s : topLevel.getFields() ) {
                        if( topLevel.getFieldType( s ) == FieldType.STRING ) {
                            _keyNames.add( s );
                        }
                    }
                }
            } catch( RepositoryException e ) {
                AppLogger.logException( e );
            }
        }
        return _keyNames;
    }
}
