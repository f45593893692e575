package com.ellelia.stub;

import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * URL parameters data source correlation.
 */
public class UrlParamDataSourceCorrelation extends AbstractUrlDataSourceCorrelation
{
    /**
     * Object serialization version.
     */
    private static final int VERSION = 2;


    /**
     * Construct.
     */
    public UrlParamDataSourceCorrelation()
    {
        // Empty parameter and column names, not null.
        this("", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Construct with index correlation and a column value.
     * @param urlParameterName the name of URL parameter name
     * @param columnName the column name
     */
    public UrlParamDataSourceCorrelation(String urlParameterName, String columnName)
    {
        super( urlParameterName, columnName );
    }

    /**
     * @inheritDoc
     */
    public Object clone()
    {
        // Copies only the parameter and column names.
        return new UrlParamDataSourceCorrelation(_name, _columnName);
    }


    /**
     * Reloads the object state from the input stream. We incur and obligation
     * to handle older versions of the data.
     * @param in the object stream
     * @throws IOException on external IO error
     */
    public void readExternal( SerializationInput in )
    throws IOException
    {
        int version = in.readByteVersion();

        if ( version > VERSION || version < 1 ) {
            throw new UnsupportedVersion(version);
        }

        // Version 1 streams hold no super data, only the two strings read below. From version 2
        // everything is in super's format, matching writeExternal.
        if (version > 1) {
            super.readExternal( in );
        }

        switch ( version ) {
        case 1:   
            this._name = in.readUTF( "name", "" ); //$NON-NLS-1$ //$NON-NLS-2$
            this._columnName = in.readUTF( "columnName", "" ); //$NON-NLS-1$ //$NON-NLS-2$
            break;
        case 2:    
            // no-op
            break;
        default:
            break;
        }
    }

    /**
     * Persists the object state to an object stream. The serialization format
     * is:
     * <ul>
     * <li>byte version</li>
     * <li>super parent object</li>
     * </ul>
     * @param out the object stream
     * @throws IOException on external IO error
     */
    public void writeExternal( SerializationOutput out )
    throws IOException
    {
        // Always writes version 2, so these streams are read back through super.readExternal.
        out.writeByteVersion(VERSION);

        // write super
        super.writeExternal(out);
    }


    /**
     * Get the names of the search fields.
     * @return search field names
     */
    public static List<String> getSearchFieldNames()
    {
        List<String> names = new ArrayList<String>();
        names.add( StubConstants.get( "url.params.ds.correl" ) ); //$NON-NLS-1$

        return names;
    }
    
    /**
     * Get the search fields that we support.
     * @return the search fields
     */
    public List<SearchField> getSearchFields()
    {
        return getSearchFields( StubConstants.get( "url.params.ds.correl" ) ); //$NON-NLS-1$
    }
}
