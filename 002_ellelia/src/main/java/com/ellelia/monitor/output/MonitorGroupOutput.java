/*
 * Collects MonitorOutput objects into one group and serializes them as a count followed by each
 * output in list order. A group can take in another group's outputs, which shares the same objects
 * rather than copying them. readFrom rebuilds the concrete class named in the stream, then fills
 * its list from the stream.
 */
package com.ellelia.monitor.output;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class MonitorGroupOutput implements ParasoftExternalizable {
    private static final int version = 1;

    protected Vector<MonitorOutput> monitorOutputs = new Vector<MonitorOutput>();

    /**
     * The iterator is backed by the live list and fails fast if the group changes while it is in
     * use.
     */
    public Iterator<MonitorOutput> getOutputs() {
        return monitorOutputs.iterator();
    }

    public void addOutput(MonitorOutput output) {
        monitorOutputs.add(output);
    }

    /**
     * Appends each output of grOut in order. grOut must not be this group, since adding to the
     * Vector while iterating it throws ConcurrentModificationException.
     */
    public void addOutput(MonitorGroupOutput grOut) {
        Iterator<MonitorOutput> iter = grOut.getOutputs();
        while (iter.hasNext()) {
            addOutput(iter.next());
        }
    }

    public void removeOutput(MonitorOutput output) {
        // Removes only the first element equal to output.
        monitorOutputs.removeElement(output);
    }

    public void removeAllOutputs() {
        monitorOutputs.removeAllElements();
    }

    /* ParasoftExternalizable interface */
    
    public synchronized void readExternal(SerializationInput in) 
        throws IOException, ClassNotFoundException {
        	
        int version=in.readIntVersion();
        switch (version) {
        	case 1:
	            // Clearing first makes a read replace the current outputs instead of appending to
	            // them.
	            monitorOutputs.removeAllElements();
	            int size = in.readInt("monitorOutputsSize");
	            for (int i=0;i<size;i++) {
	                monitorOutputs.add(MonitorOutput.readFrom(in));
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
        int size = monitorOutputs.size();
        out.writeInt(size, "monitorOutputsSize");
        for (int i=0;i<size;i++) {
            monitorOutputs.elementAt(i).writeOn(out);
        }
    }
    
    public static MonitorGroupOutput readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException {

        MonitorGroupOutput output = null;

        // Uses the same framing as writeOn: class start, class name, versioned data, class end.
        in.startClass();
        String className = in.readClassName();
        try {
            output = (
                MonitorGroupOutput)
                    Class.forName(className).newInstance();
        } catch (Exception e) {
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
