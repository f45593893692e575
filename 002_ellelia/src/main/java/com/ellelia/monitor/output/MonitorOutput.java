/*
 * Holds the counter values sampled for one monitor under a string id. Its versioned serialization
 * writes the id, then the value count, then each CounterValue framed with its class name, and
 * readExternal rebuilds them in the same order. readFrom creates the concrete class named in the
 * stream through a no-argument constructor before reading its fields.
 */
package com.ellelia.monitor.output;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class MonitorOutput {
    private static final int version = 1;

    protected String id;

    protected Vector<CounterValue> counterValues = new Vector<CounterValue>(); 

    public void setID(String id) {
        this.id=id;
    }

    public String getID() {
        return id;
    }

    /**
     * Iterates over the live list and fails fast if values are added or removed meanwhile.
     */
    public Iterator<CounterValue> getValues() {
        return counterValues.iterator();
    }

    public void addValue(CounterValue value) {
        counterValues.add(value);
    }

    public void removeValue(CounterValue value) {
        // Removes only the first value equal to value; CounterValue does not override equals, so
        // identity decides the match.
        counterValues.remove(value);
    }

    public void removeAllValues() {
        counterValues.removeAllElements();
    }

    public synchronized void readExternal(SerializationInput in) 
        throws IOException, ClassNotFoundException {
        	
        int version=in.readIntVersion();
        switch (version) {
	        case 1:
	            id=in.readUTF("id");
	            // Existing values are cleared, so a read replaces them rather than appending.
	            counterValues.removeAllElements();
	            int size = in.readInt("counterValuesSize");
	            for (int i=0;i<size;i++) {
	                counterValues.add(CounterValue.readFrom(in));
	            }
	            break;
	        
	        default:
	            throw new UnsupportedVersion(version);
        }
    }

    public synchronized void writeExternal(SerializationOutput out) 
        throws IOException {
        	
        out.writeIntVersion(version);
        out.writeUTF(id,"id");
        int size = counterValues.size();
        out.writeInt(size, "counterValuesSize");
        for (int i=0;i<size;i++) {
            counterValues.elementAt(i).writeOn(out);
        }
    }

    public static MonitorOutput readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException {

        MonitorOutput output = null;

        in.startClass();
        String className = in.readClassName();
        try {
            output = (
                MonitorOutput)
                    Class.forName(className).newInstance();
        } catch (Exception e) {
            // Reflective failures, including a class that is not a MonitorOutput, become an
            // IOException with only the cause's message.
            throw new IOException(e.getMessage());
        }

        output.readExternal(in);

        in.endClass();

        return output;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
}
