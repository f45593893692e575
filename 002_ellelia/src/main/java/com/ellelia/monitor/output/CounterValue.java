/*
 * Holds one numeric counter sample, either a double or a long, together with an id and a title.
 * The id and title strings are interned into two static tables that every instance shares, and
 * each instance stores only the Integer keys, so each distinct string is kept once per JVM.
 * Serialization writes the strings themselves and reading re-interns them, so keys never cross the
 * wire. readFrom and writeOn wrap the versioned field data with the class name so the right class
 * can be rebuilt.
 */
package com.ellelia.monitor.output;

import com.ellelia.util.AppLogger;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CounterValue implements ParasoftExternalizable {
    private static final int version = 1;

    /**
     * Maps key to id string; entries are only ever added, and idMapCount supplies the next key.
     */
    private static final Hashtable idMap = new Hashtable();
    private static int idMapCount = 0;
    private static final Hashtable titleMap = new Hashtable();
    private static int titleMapCount = 0;
    
    public static final int IS_DOUBLE = 0;
    public static final int IS_LONG   = 1;

    /**
     * Key into idMap, or null until setID is called.
     */
    protected Integer idNum;
    
    protected Integer titleNum;

    /**
     * Selects which of doubleValue and longValue is live; the getters ignore the other one.
     */
    protected int valueType = IS_DOUBLE;

    protected double doubleValue = 0.0;

    protected long longValue = 0;

    /**
     * Transient and not written by writeExternal, so an error description is lost after a round
     * trip.
     */
    protected transient String errorDesc;

    public CounterValue() {
        // Default
    }

    public CounterValue(double value) {
        setValue(value);
    }

    public CounterValue(long value) {
        setValue(value);
    }

    public CounterValue(double value, String id, String title) {
        setValue(value);
        setID(id);
        setTitle(title);
    }

    public CounterValue(long value, String id, String title) {
        setValue(value);
        setID(id);
        setTitle(title);
    }
    
    public void setValue(double value) {
        valueType=IS_DOUBLE;
        doubleValue = value;
    }

    public void setValue(long value) {
        valueType=IS_LONG;
        longValue = value;
    }

    /**
     * Finds id by a linear scan of the table's values and reuses a matching key, otherwise assigns
     * the next counter value. For example, setID("cpu") on an empty table gives key 0, a later
     * setID("cpu") on any instance reuses 0, and setID("mem") gives 1. id must not be null,
     * because Hashtable rejects null values.
     */
    public void setID(String id) {
        synchronized (idMap) {
            boolean found=false;
            Set entries = idMap.entrySet();
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                if (entry.getValue().equals(id)) {
                    idNum = (Integer)entry.getKey();
                    found = true;
                    break;
                }
            }
            if (!found) {
                idNum = new Integer(idMapCount++);
                idMap.put(idNum,id);
            }
        }
    }

    public void setTitle(String title) {
        synchronized (titleMap) {
            boolean found=false;
            Set entries = titleMap.entrySet();
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                if (entry.getValue().equals(title)) {
                    titleNum = (Integer)entry.getKey();
                    found = true;
                    break;
                }
            }
            if (!found) {
                titleNum = new Integer(titleMapCount++);
                titleMap.put(titleNum,title);
            }
        }
    }

    public String getID() {
        // Resolves the key back to its string; the result is null when no id was set.
        Object id = idNum!=null?idMap.get(idNum):null;
        return id!=null?id.toString():null;
    }

    public String getTitle() {
        Object title = titleNum!=null?titleMap.get(titleNum):null;
        return title!=null?title.toString():null;
    }

    public int getValueType() {
        return valueType;
    }

    /**
     * Returns a value only for the type last set, so callers should check getValueType first.
     */
    public long getLongValue() throws WrongValueTypeException {
        if (valueType==IS_LONG) {
            return longValue; 
        } else {
            throw new WrongValueTypeException();
        }
    }

    public double getDoubleValue() throws WrongValueTypeException {
        if (valueType==IS_DOUBLE) {
            return doubleValue; 
        } else {
            throw new WrongValueTypeException();
        }
    }

    public void setErrorDesc(String ed) {
        errorDesc=ed;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    /* ParasoftExternalizable interface */

    public synchronized void readExternal(SerializationInput in) 
    throws IOException, ClassNotFoundException {
    	
        // Version 1 reads the fields in the order writeExternal writes them and zeroes the unused
        // slot; any other version throws UnsupportedVersion.
        int version=in.readIntVersion();
        switch (version) {
        case 1:
            // The strings go back through setID and setTitle, so the keys may differ from the
            // writer's keys.
            setID(in.readUTF("id"));
            setTitle(in.readUTF("title"));
            valueType = in.readInt("valueType");
            switch (valueType) {
            case IS_DOUBLE:
                doubleValue = in.readDouble("doubleValue");
                longValue = 0;
                break;
            case IS_LONG:
                longValue = in.readLong("longValue");
                doubleValue = 0.0;
                break;
            }
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /* ParasoftExternalizable interface */

    public synchronized void writeExternal(SerializationOutput out) 
    throws IOException {
    	
        out.writeIntVersion(version);
        out.writeUTF(getID(), "id");
        out.writeUTF(getTitle(), "title");
        out.writeInt(valueType, "valueType");
        switch (valueType) {
        case IS_DOUBLE:
            out.writeDouble(doubleValue, "doubleValue");
            break;
        case IS_LONG:
            out.writeLong(longValue, "longValue");
            break;
        }
    }

    public static CounterValue readFrom(SerializationInput in)
    throws IOException, ClassNotFoundException {

        CounterValue value = null;

        // Reads the class name written by writeOn and instantiates it through its no-argument
        // constructor, so subclasses need one. Any reflective failure becomes an IOException that
        // carries only the cause's message.
        in.startClass();
        String className = in.readClassName();
        try {
            value = (CounterValue)
            Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        value.readExternal(in);

        in.endClass();

        return value;
    }

    /**
     * The order must mirror readFrom: class start, class name, field data, class end.
     */
    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Boxes whichever value is live; an unknown valueType is reported through AppLogger and yields
     * null.
     */
    public Number getValue() {

        switch (valueType) {
            case IS_DOUBLE:
                return new Double(doubleValue);
                
            case IS_LONG:
                return new Long(longValue);
        }
        
        AppLogger.firewall("Unknown type: "+valueType);
        return null;
    }

}
