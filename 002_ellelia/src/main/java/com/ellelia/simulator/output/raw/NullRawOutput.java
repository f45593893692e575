/*
 * Implements RawOutput by storing nothing: addOutput ignores its argument and every query returns
 * an empty result, zero or null without consulting any state. Callers must handle both forms,
 * since some methods return empty collections while others return null.
 */
package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.KeyExtractor;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.util.SortableVector;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Discards all output data.
 */
public class NullRawOutput implements RawOutput {

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#init(com.ellelia.simulator.output.SimulationOutput)
     */
    public void init(SimulationOutput output) throws RawOutputException {
        // do nothing
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#cleanup()
     */
    public void cleanup() throws RawOutputException {
        // do nothing
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#requiresSaveOnClose()
     */
    public boolean requiresSaveOnClose() {
        // Nothing is held, so there is nothing to save when the output is closed.
        return false;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#addOutput(com.ellelia.simulator.output.ClusterOutput)
     */
    public void addOutput(ClusterOutput output) {
        // do nothing
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#get(com.ellelia.simulator.output.raw.RawOutputFilter, int)
     */
    public Collection get(RawOutputFilter filter, int type) throws InterruptedException {
        // A fresh empty vector on each call, so callers can add to it without affecting anything
        // else.
        return new Vector();
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#get(com.ellelia.simulator.output.raw.RawOutputFilter)
     */
    public Collection get(RawOutputFilter filter) throws InterruptedException {
        // Delegates with type 0, which the two-argument form ignores anyway, so both give an empty
        // vector.
        return get(filter, 0);
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getAll()
     */
    public Collection getAll() {
        return new Vector();
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getSingleOutputs(com.ellelia.simulator.output.raw.RawOutputFilter, int)
     */
    public Collection getSingleOutputs(RawOutputFilter filter, int type) {
        // Returns null, not an empty collection as getAllSingleOutputs does, so callers must check
        // before iterating.
        return null;
    }

    /**
     * @param type
     * @return <code>Collection</code> of <code>SingleOutput</code>
     */
    public Collection getAllSingleOutputs(int type) {
        return new Vector();
    }
    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getClusterOutputIterator(int)
     */
    public Iterator getClusterOutputIterator(int type) {
        // An iterator over a new empty vector, so a loop over it ends at once.
        return new Vector().iterator();
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getSnapshotCount()
     */
    public int getSnapshotCount() {
        return 0;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getGraphOutputs()
     */
    public Map getGraphOutputs() {
        // Null rather than an empty map; callers must check before use.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getMonitorOutputs(java.lang.String)
     */
    public Vector getMonitorOutputs(String monitorID) {
        // Null rather than an empty vector, unlike get and getAll.
        return null;
    }

	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.raw.RawOutput#getGraphPoints(java.lang.String, java.util.Vector, com.ellelia.simulator.output.OutputFilter, com.ellelia.simulator.output.KeyExtractor)
	 */
	public SortableVector[] getGraphPoints(String xLabel, Vector outputNames,
			OutputFilter filter, KeyExtractor keyExtractor) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.raw.RawOutput#resolveInstanceID(com.ellelia.simulator.api.output.SingleOutput)
	 */
	public String resolveInstanceID(SingleOutput so) {
		// Both resolve methods return null whatever the argument, as no instance or profile is
		// recorded.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.raw.RawOutput#resolveProfileID(com.ellelia.simulator.api.output.SingleOutput)
	 */
	public String resolveProfileID(SingleOutput so) {
		return null;
	}
	
}
