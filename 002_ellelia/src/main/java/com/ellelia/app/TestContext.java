/*
 * Keeps key/value pairs in memory for a Context: only get(key) and both put overloads use the
 * table, while the other lookups return null.
 */
package com.ellelia.app;

import com.ellelia.api.Context;

import java.util.Hashtable;
import java.util.Iterator;

class TestContext implements Context {

    /**
     * Hashtable rejects null keys and values, so a put with either one throws
     * NullPointerException.
     */
    Hashtable data = new Hashtable();
    
    public void clear() {
        
    }

    public Object get(String key) {
        return data.get( key );
    }

    /**
     * Does not consult data, so it returns null even for a key just put.
     */
    public Object get(String key, boolean inProject) {
        return null;
    }

    public Context getContext(String type) {
        return null;
    }

    public Context getContextContaining(String key) {
        return null;
    }

    public String getContextName() {
        return null;
    }

    public String getContextType() {
        return null;
    }

    public Iterator getKeys() {
        return null;
    }

    public Context getNamedContext(String name) {
        return null;
    }

    public Context getParentContext() {
        return null;
    }

    public Object put(String key, Object value) {
        return data.put( key,value );
    }

    /**
     * The inProject flag is ignored, so both put overloads store into the same table and return
     * the replaced value, or null.
     */
    public Object put(String key, Object value, boolean inProject) {
        return data.put( key,value );
    }
    
}
