package com.ellelia.data;

import com.ellelia.data.repository.IDataRecord;
import com.ellelia.data.repository.util.INullObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Data value holding the repository records of a column in a parent
 * record.
 */
public class RepositoryDataValue extends DataValue
    implements IComplexDataValue {

    private List<IDataRecord> _records;
    private IDataRecord _parent;
    private String _columnName;
    private RepositoryDataKeys _keys;

    /**
     * Constructor for the RepositoryDataValue class.
     * 
     * @param records a list of IDataRecord
     * @param keys to retreive data from a dataset
     * @param parent parent record of this data value
     * @param columnName the name of the colum containing records in the parent
     *        record
     */
    public RepositoryDataValue(List<IDataRecord> records,
            RepositoryDataKeys keys,
            IDataRecord parent,
            String columnName) {
        // The string form is empty. The records are carried separately and read through
        // getRepositoryData.
        super( "" );
        _records = records;
        _keys = keys;
        _parent = parent;
        _columnName = columnName;
    }

    /**
     * Returns the list of repository data created for each data record.
     * @return the list of repository data
     */
    public List<RepositoryData> getRepositoryData() {
        // A new RepositoryData is built for each record on every call, with all of them sharing
        // the same keys, parent and column name.
        List<RepositoryData> data = new LinkedList<RepositoryData>();
        for( IDataRecord r: _records ) {
            data.add( new RepositoryData( r, _keys, _parent, _columnName ) );
        }
        return data;
    }

    /**
     * Whether this value is for NULL data
     * @return returns <code>true</code> if data value is NULL.
     */
    public boolean isNullValue() {
        // The null state comes only from the list being an INullObject.
        return _records instanceof INullObject;
    }

    /**
     * Does nothing; the NULL state is taken from the records.
     * @param isNullValue is the data value NULL
     */
    public void setIsNullValue( boolean isNullValue ) {
    }

    /**
     * Whether this value is empty
     * @return returns <code>true</code> if data value is empty
     */
    public boolean isEmptyValue() {
        // A null list is reported as null, not as empty. Only an ordinary empty list counts as
        // empty.
        if( _records.isEmpty() && !this.isNullValue() ) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing; the empty state is taken from the records.
     */
    public void setIsEmptyValue( boolean isEmptyValue ) {
    }

}
