package com.ellelia.data;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps key column names to values. A column name may be wrapped in the key name format to pick the
 * key over a field with the same name.
 */
public class RepositoryDataKeys {

    private static final String KEY_NAME_FORMAT =
        DataConstants.get( "key.name.format" );//$NON-NLS-1$

    private final Map<String, String> _keys;

    /**
     * Constructor.
     */
    public RepositoryDataKeys( Map<String, String> keys ) {
        // A given map is kept as is, not copied, so later changes to it show through. A null map
        // becomes an empty sorted map.
        if( keys != null ) {
            _keys = keys;
        } else {
            _keys = new TreeMap<String, String>();
        }
    }

    public String getString( String columnName ) {
        String ret = null;
        String key = parseKeyName( columnName );
        if( _keys.containsKey( key ) ) {
            ret = _keys.get( key );
        }
        return ret;
    }

    public boolean containsColumn( String columnName ) {
        return _keys.containsKey( parseKeyName( columnName ) );
    }

    /**
     * If the name matches the key name format, the wrapped name is used. Otherwise the name is
     * used unchanged.
     */
    private String parseKeyName( String columnName ) {
        String ret = columnName;
        try {
            Object[] objs
                = new MessageFormat( KEY_NAME_FORMAT ).parse( columnName );
            if( objs != null && objs.length > 0 ) {
                ret = (String)objs[0];
            }
        } catch( ParseException e ) {
            // ignore
        }
        return ret;
    }

    public static String formatKeyName( String columnName ) {
        return MessageFormat.format( KEY_NAME_FORMAT, columnName );
    }

    public Collection<String> getKeyNames() {
        // This is a live view of the map's keys.
        return _keys.keySet();
    }

    /**
     * Returns the keyColumn name, after adding the key format if necessary.
     * If the keyColumn name is also used as one of the valueColumns (field
     * names), the key column is formatted with the key name format so that
     * the key is used instead of the field with the same name.
     * @param keyColumn the name of the key column
     * @param valueColumns the value column names, may be null.
     * @return the key column, which may be reformatted
     */
    public static String formatIfCollide( String keyColumn,
            List<String> valueColumns ) {
        // The key column is wrapped only when the value columns contain it. A null list leaves it
        // unchanged.
        return (!(valueColumns != null && valueColumns.contains(
            keyColumn ))) ? keyColumn
                : RepositoryDataKeys.formatKeyName( keyColumn );
    }

}
