package com.ellelia.stub;

import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * URL path data source correlation.
 */
public class UrlPathDataSourceCorrelation extends AbstractUrlDataSourceCorrelation
{
    /**
     * Object serialization version.
     */
    private static final int VERSION = 1;


    /**
     * Construct.
     */
    public UrlPathDataSourceCorrelation()
    {
        // The name holds the path index as text. The default is index 0 with no column.
        this("0", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Construct with index correlation and a column value.
     * @param urlPathIndex the URL path index
     * @param columnName the column name
     */
    public UrlPathDataSourceCorrelation(String urlPathIndex, String columnName)
    {
        super( urlPathIndex, columnName );
    }


    /**
     * Returns -1 when the name is not an integer, e.g. "" or "a", after logging the parse error;
     * "2" gives 2.
     */
    public int getIndex() {
        int index = -1;
        try {
            index = Integer.parseInt(getName());
        } catch (NumberFormatException e) {
            Logger.getLogger().errorTrace(e);
        }
        return index;
    }

    /**
     * @inheritDoc
     */
    public Object clone()
    {
        // Copies only the index and the column name.
        return new UrlPathDataSourceCorrelation(_name, _columnName);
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

        // Only version 1 exists, so super data always follows the version byte directly, as
        // writeExternal writes it.
        super.readExternal( in );

        switch ( version ) {
        case 1:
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
        names.add( StubConstants.get( "url.path.ds.correl" ) ); //$NON-NLS-1$

        return names;
    }
    
    /**
     * Get the search fields that we support.
     * @return the search fields
     */
    public List<SearchField> getSearchFields()
    {
        return getSearchFields( StubConstants.get( "url.path.ds.correl" ) ); //$NON-NLS-1$
    }
}
