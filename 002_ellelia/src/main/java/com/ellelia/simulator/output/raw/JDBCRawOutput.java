package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.JDBCOutputSchema;
import com.ellelia.simulator.output.KeyExtractor;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.SimulationOutputException;
import com.ellelia.util.SortableVector;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A Raw Output implementation that reads output from a JDBC schema. 
 */
public class JDBCRawOutput implements RawOutput {

    /**
     * Every query is delegated to this schema; this class keeps no output of its own.
     */
    protected JDBCOutputSchema schema;

    /**
     * @param schema the database schema to read output from
     */
    public JDBCRawOutput(JDBCOutputSchema schema) {
        this.schema = schema;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#init(com.ellelia.simulator.output.SimulationOutput)
     */
    public void init(SimulationOutput output) throws RawOutputException {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#cleanup()
     */
    public void cleanup() throws RawOutputException {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#requiresSaveOnClose()
     */
    public boolean requiresSaveOnClose() {
        // Output is read back from the database schema, so nothing here needs saving when the
        // output is closed.
        return false;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#addOutput(com.ellelia.simulator.output.ClusterOutput)
     */
    public void addOutput(ClusterOutput output) {
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getClusterOutputIterator(int)
     */
    public Iterator getClusterOutputIterator(int type) {
        // Returns null rather than an empty iterator, so callers must check before looping.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#get(com.ellelia.simulator.output.raw.RawOutputFilter)
     */
    public Collection get(RawOutputFilter filter) throws InterruptedException {
        // not yet supported
        return null;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#get(com.ellelia.simulator.output.raw.RawOutputFilter, int)
     */
    public Collection get(RawOutputFilter filter, int type) throws InterruptedException {
    	final int MS_IN_SEC = 1000;
    	Collection outs = new Vector();
    	// Only a BoundedRawOutputFilter yields rows; any other filter gives an empty collection,
    	// and the type argument is never used.
    	if (filter instanceof BoundedRawOutputFilter) {
    		double fromTime = ((BoundedRawOutputFilter) filter).getFromTime();
    		double toTime = ((BoundedRawOutputFilter) filter).getToTime();
    		try {
    			// Each multiply applies before the cast, so fractional seconds are kept: 2.7 s
    			// gives 2700 ms.
    			outs = schema.getErrorOutputs((long)(fromTime * MS_IN_SEC), (long)(toTime * MS_IN_SEC), 300);
    		} catch (SimulationOutputException e) {
    			// Query failures are logged, not thrown; the empty Vector created above is
    			// returned instead.
    			Log.root().error(e.getMessage(), e);
    		}
    	}
    	return outs;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getAll()
     */
    public Collection getAll() throws InterruptedException {
        // not yet supported
        return null;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutput#getSingleOutputs(com.ellelia.simulator.output.raw.RawOutputFilter, int)
     */
    public Collection getSingleOutputs(RawOutputFilter filter, int type) throws InterruptedException {
    	Collection hits = new Vector();
    	try {
    		// On a schema error the empty Vector above is returned; the type argument is not used.
    		hits = schema.getHits(filter);
    	} catch (SimulationOutputException e) {
    		Log.root().error(e.getMessage(), e);
    	}
    	return hits;
    }

    /**
     * @param type
     * @return <code>Collection</code> of <code>SingleOutput</code>
     * @throws InterruptedException
     */
    public Collection getAllSingleOutputs(int type) throws InterruptedException {
        Collection outputs = new Vector();
        try {
            // Passes null in place of a filter; the type argument is not used.
            outputs = schema.getHits(null);
        } catch (SimulationOutputException e) {
            Log.root().error(e.getMessage(), e);
        }
        return outputs;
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
        return new HashMap();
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
		// An empty array, not null, is returned when the schema query fails; keyExtractor is never
		// used.
		SortableVector[] points = new SortableVector[0];
		try {
			points = schema.getGraphPoints(xLabel, outputNames, filter);
		} catch (SimulationOutputException e) {
			Log.root().error(e.getMessage(), e);
		}
		return points;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.raw.RawOutput#resolveInstanceID(com.ellelia.simulator.api.output.SingleOutput)
	 */
	public String resolveInstanceID(SingleOutput so) {
		// Always null here, as is resolveProfileID, so callers must cope with unresolved IDs.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.raw.RawOutput#resolveProfileID(com.ellelia.simulator.api.output.SingleOutput)
	 */
	public String resolveProfileID(SingleOutput so) {
		return null;
	}
}
