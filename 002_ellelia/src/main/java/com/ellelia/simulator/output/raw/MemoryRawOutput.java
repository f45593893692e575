/*
 * Keeps every ClusterOutput passed to addOutput in one in-memory list and hands it back through an
 * iterator; other query methods return empty or null values. Because the list exists only in
 * memory, the class reports that it must be saved on close, and its externalized form is the
 * version, a count and each cluster output in list order.
 */
package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.KeyExtractor;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * An implementation of RawOutput that stores cluster output data in memory.
 */
public class MemoryRawOutput extends ExternalizableRawOutput {
    private static final int version = 1;

    /**
     * Grows only through addOutput and readExternal; insertion order is kept and is the order both
     * iteration and serialization use.
     */
    protected Vector<ClusterOutput> clusterOutputs = new Vector<ClusterOutput>();
    
    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#requiresSaveOnClose()
     */
    public boolean requiresSaveOnClose() {
        // Contents exist only in this list, so they are lost unless written out when the output is
        // closed.
        return true;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#init(com.ellelia.simulator.output.SimulationOutput)
     */
    public void init(SimulationOutput output) throws RawOutputException {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#cleanup()
     */
    public void cleanup() throws RawOutputException {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#addOutput(com.ellelia.simulator.output.ClusterOutput)
     */
    public void addOutput(ClusterOutput output) {
        clusterOutputs.add(output);
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getClusterOutputIterator(int)
     */
    public Iterator<ClusterOutput> getClusterOutputIterator(int type) {
        // The type argument is ignored; the iterator runs over the live list, so adding output
        // while iterating makes its next step throw ConcurrentModificationException.
        return clusterOutputs.iterator();
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getSnapshotCount()
     */
    public int getSnapshotCount() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getMonitorOutputs(java.lang.String)
     */
    public Vector getMonitorOutputs(String monitorID) {
        return new Vector();
    }

	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.raw.RawOutput#getGraphPoints(java.lang.String, java.util.Vector, com.ellelia.simulator.output.OutputFilter, com.ellelia.simulator.output.KeyExtractor)
	 */
	public SortableVector[] getGraphPoints(String xLabel, Vector outputNames,
			OutputFilter filter, KeyExtractor keyExtractor) {
		// Returns null rather than an empty array, so callers must check before use.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.raw.RawOutput#resolveInstanceID(com.ellelia.simulator.api.output.SingleOutput)
	 */
	public String resolveInstanceID(SingleOutput so) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.raw.RawOutput#resolveProfileID(com.ellelia.simulator.api.output.SingleOutput)
	 */
	public String resolveProfileID(SingleOutput so) {
		return null;
	}
    
    
    /* (non-Javadoc)
     * @see com.ellelia.util.ExternalizableObject#writeExternal(com.ellelia.util.SerializationOutput)
     */
    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(version);
        
        // Size is captured once and written before the elements, so the reader knows how many to
        // read.
        int size = clusterOutputs.size();
        out.writeInt(size, "clusterOutputsSize");
        for (int i = 0; i < size; i++) {
            clusterOutputs.elementAt(i).writeOn(out);
        }
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.ExternalizableObject#readExternal(com.ellelia.util.SerializationInput)
     */
    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        
        switch (version) {
        
        case 1:
            // Clearing first means reading into an existing object replaces its outputs rather
            // than appending.
            clusterOutputs.removeAllElements();
            int size = in.readInt("clusterOutputsSize");
            for (int i = 0; i < size; i++) {
                // Each element is rebuilt by ClusterOutput.readFrom in the order written.
                clusterOutputs.addElement(ClusterOutput.readFrom(in));
            }
            break;
            
        default:
            // Any version other than 1 throws before the list is touched.
            throw new UnsupportedVersion(version);
        }
    }

}
