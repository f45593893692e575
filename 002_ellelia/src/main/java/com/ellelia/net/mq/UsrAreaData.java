/*
 * Keeps a string and a map of named property values, and renders the map as an XML fragment
 * wrapped in usr tags. Each property becomes one element named by its key: boxed numeric and
 * Boolean values get a dt attribute holding a type code, and any other value is written as text
 * through StringUtil.toXML. Only the map is rendered, while equals and hashCode both use the
 * string and the map.
 */
package com.ellelia.net.mq;

import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UsrAreaData
{
    /**
     * Type codes written into the dt attribute by start(tag, dataType); getDataType maps each
     * supported boxed type to one of them.
     */
    private static final String NL_INT = "i4";

    private static final String NL_FLOAT = "r4";

    private static final String NL_DOUBLE = "r8";

    private static final String NL_SHORT = "i2";

    private static final String NL_BOOLEAN = "boolean";

    private static final String NL_LONG = "i8";

    private static final String NL_BYTE = "i1";

    private String usrArea;

    /**
     * getProperties returns this map itself, so callers can change it; being a HashMap, toString
     * emits elements in hash order, not insertion order.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();


    /**
     * @return the usrArea
     */
    public String getUsrArea() {
        return usrArea;
    }


    /**
     * @param usrArea the usrArea to set
     */
    public void setUsrArea( String usrArea ) {
        this.usrArea = usrArea;
    }


    /**
     * @return the properties
     */
    public Map<String, Object> getProperties() {
        return properties;
    }


    /**
     * @param key the name of the property to add
     * @param value the value of the property to add
     */
    public void addProperty( String key, Object value ) {
        // A repeated key replaces the earlier value, so each key yields one element.
        this.properties.put( key, value );
    }


    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals( Object obj ) {
        if ( false == obj instanceof UsrAreaData ) {
            return false;
        }
        UsrAreaData other = (UsrAreaData) obj;
        if ( StringUtil.equals( this.usrArea, other.usrArea ) && Util.equals( this.properties, other.properties ) ) {
            return true;
        } else {
            return false;
        }
    }


    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Uses the same two fields as equals; a null usrArea counts as 0 before the multiply by
        // 31.
        return ( usrArea == null ? 0 : usrArea.hashCode() ) * 31 + properties.hashCode();
    }


    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append( "<usr>" );
        Iterator<Map.Entry<String, Object>> entries = properties.entrySet().iterator();
        Map.Entry<String, Object> entry = null;
        String key = null;
        Object value = null;
        String dataType = null;
        while ( entries.hasNext() ) {
            entry = entries.next();
            key = entry.getKey();
            value = entry.getValue();
            // For example, Integer 5 under key "count" gives dt "i4" and renders as <count
            // dt="i4">5</count>.
            dataType = getDataType( value );
            if ( StringUtil.hasContent( dataType ) ) {
                // Typed values go in through their own toString with no escaping, and keys are
                // never escaped on either branch.
                buf.append( "\n" + start( key, dataType ) + value + end( key ) );
            } else {
                // A null value passes through String.valueOf and appears as the text null.
                buf.append( "\n" + start( key ) + StringUtil.toXML( String.valueOf( value ), false, false ) + end( key ) );
            }
        }
        buf.append( "\n</usr>" );
        return buf.toString();
    }

    /**
     * Returns the NL_ constant of the data type within the object. Defaults to string.
     * 
     * @param obj the object to check for the data type.
     * @return the data type associated with the object. May be empty.
     */
    private String getDataType( Object obj ) {
        // The empty result marks a value as untyped, so any type not listed, such as String or
        // Character, takes the plain text branch.
        String ret = "";
        if ( obj instanceof Integer ) {
            ret = NL_INT;
        } else if ( obj instanceof Short ) {
            ret = NL_SHORT;
        } else if ( obj instanceof Float ) {
            ret = NL_FLOAT;
        } else if ( obj instanceof Double ) {
            ret = NL_DOUBLE;
        } else if ( obj instanceof Boolean ) {
            ret = NL_BOOLEAN;
        } else if ( obj instanceof Long ) {
            ret = NL_LONG;
        } else if ( obj instanceof Byte ) {
            ret = NL_BYTE;
        }
        return ret;
    }

    private String start( String tag ) {
        return "<" + tag + ">";
    }

    private String start( String tag, String dataType ) {
        String NL_DT = " dt=\"";
        return "<" + tag + NL_DT + dataType + "\">";
    }

    private String end( String tag ) {
        return "</" + tag + ">";
    }
}
