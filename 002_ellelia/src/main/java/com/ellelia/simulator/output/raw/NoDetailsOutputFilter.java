package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A <code>RawOutputFilter</code> that specifies whether to accept or reject
 * SingleOutputs based on a boolean value specified at construction time. This
 * filter rejects all SimRunnableOutputs. 
 */
public class NoDetailsOutputFilter extends RawOutputFilter {
    
    private static final int VERSION = 1;
    
    /**
     * Defaults to false, so the no-argument constructor keeps no single outputs.
     */
    private boolean recordHits = false;
    
    /**
     * Constructs a new NoDetailsOutputFilter that does not record SingleOutput detail.
     */
    public NoDetailsOutputFilter() {
    }
    
    /**
     * Constructs a new NoDetailsOutputFilter that records SingleOutput detail
     * depending on the value of the specified parameter.
     * @param recordHits
     */
    public NoDetailsOutputFilter(boolean recordHits) {
    	this.recordHits = recordHits;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutputFilter#accept(com.ellelia.simulator.api.output.SimRunnableOutput, java.lang.String, java.lang.String)
     */
    public boolean accept(SimRunnableOutput output, String instanceID, String profileID) {
        // Runnable outputs are always rejected, whatever the IDs.
        return false;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutputFilter#accept(com.ellelia.simulator.api.output.SingleOutput, java.lang.String, java.lang.String)
     */
    public boolean accept(SingleOutput output, String instanceID, String profileID) {
        // Single outputs are kept or dropped all together; the IDs are not consulted.
        return recordHits;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutputFilter#acceptInstanceID(java.lang.String)
     */
    public boolean acceptInstanceID(String id) {
        // All instance, profile and output IDs pass; only the two accept methods above do any
        // filtering.
        return true;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutputFilter#acceptProfileID(java.lang.String)
     */
    public boolean acceptProfileID(String id) {
        return true;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawOutputFilter#acceptOutputID(java.lang.String)
     */
    public boolean acceptOutputID(String id) {
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.util.Externalizable#writeExternal(com.ellelia.util.SerializationOutput)
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        // Written as version, superclass state, then recordHits; readExternal reads in the same
        // order, with false as the default.
        super.writeExternal(out);
        out.writeBoolean(recordHits, "recordHits", false);
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.Externalizable#readExternal(com.ellelia.util.SerializationInput)
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        super.readExternal(in);
        
        switch (version) {
            
        case 1:
            recordHits = in.readBoolean("recordHits", false);
            break;
            
        default:
            throw new UnsupportedVersion(version);
        }
    }
}
