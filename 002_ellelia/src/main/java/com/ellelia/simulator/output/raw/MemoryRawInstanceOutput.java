/*
 * Holds one instance's output in memory as a list of per-profile containers, creating a profile
 * container the first time a runnable output arrives under its ID. Queries walk every profile in
 * list order and concatenate what each returns, so results are grouped by profile. Serialization
 * writes the version, the superclass state, a count and each profile; reading clears the list
 * first and relinks every profile back to this instance.
 */
package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stores profile outputs in memory.
 */
public class MemoryRawInstanceOutput extends RawInstanceOutput {
    private static final int version = 1;
    /**
     * Profile IDs are unique within the list because add reuses an existing entry before creating
     * one; list order is insertion order and drives the order of all query results.
     */
    protected Vector<RawProfileOutput> profileOutputs = new Vector<RawProfileOutput>();

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawInstanceOutput#add(com.ellelia.simulator.api.output.SimRunnableOutput, java.lang.String)
     */
    public void add(SimRunnableOutput out, String profileID) {
        MemoryRawProfileOutput profOut = null;
        // Linear search by ID; expects every element to be a MemoryRawProfileOutput and casts
        // accordingly.
        Iterator<RawProfileOutput> iter = profileOutputs.iterator();
        while (iter.hasNext()) {
            MemoryRawProfileOutput next = (MemoryRawProfileOutput) iter.next();
            if (next.getID().equals(profileID)) {
                profOut = next;
                break;
            }
        }
        if (profOut == null) {
            // New profiles are appended in first-seen order, e.g. outputs for profiles "b", then
            // "a", then "b" leave two entries ordered b, a.
            profOut = new MemoryRawProfileOutput(profileID, this);
            profileOutputs.add(profOut);
        }
        // The profile applies this instance's filter itself, so an output may be dropped even
        // after its profile entry was created.
        profOut.add(out, this);
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawInstanceOutput#remove(com.ellelia.simulator.api.output.SimRunnableOutput)
     */
    public boolean remove(SimRunnableOutput out) {
    	boolean removed = false;
    	Iterator<RawProfileOutput> iter = profileOutputs.iterator();
    	// Stops at the first profile whose runnable list held the output, so at most one
    	// occurrence is removed; only runnable lists are searched, not single outputs.
    	while (iter.hasNext() && !removed) {
    		MemoryRawProfileOutput prOut = (MemoryRawProfileOutput) iter.next();
    		removed = prOut.runnableOutputs.remove(out);
    	}
    	return removed;
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawInstanceOutput#getProfileOutputs()
     */
    public Collection<RawProfileOutput> getProfileOutputs() {
        // Returns the live list, not a copy, so changes made through it alter this instance.
        return profileOutputs;
    }
    
    /**
     * @param filter the filter
     * @return <code>Collection</code> of <code>SimRunnableOutput</code>
     */
    public Collection<SimRunnableOutput> get(RawOutputFilter filter) {
        Vector<SimRunnableOutput> resultSet = new Vector<SimRunnableOutput>();
        Iterator<RawProfileOutput> iter = profileOutputs.iterator();
        while (iter.hasNext()) {
            RawProfileOutput rpo = (RawProfileOutput) iter.next();
            // Each profile's own get applies the filter; results are appended in profile order.
            resultSet.addAll(rpo.get(filter));
        }
        return resultSet;
    }
    
    /**
     * @return <code>Collection</code> of <code>SimRunnableOutput</code>
     */
    public Collection<SimRunnableOutput> getAll() {
        Vector<SimRunnableOutput> runnableOutputs = new Vector<SimRunnableOutput>();
        Iterator<RawProfileOutput> iter = profileOutputs.iterator();
        while (iter.hasNext()) {
            RawProfileOutput rpo = (RawProfileOutput) iter.next();
            runnableOutputs.addAll(rpo.getAll());
        }
        return runnableOutputs;
    }
    
    /**
     * @param filter the filter
     * @return <code>Collection</code> of <code>SingleOutput</code>
     */
    public Collection<SingleOutput> getSingleOutputs(RawOutputFilter filter) {
        Vector<SingleOutput> runnableOutputs = new Vector<SingleOutput>();
        Iterator<RawProfileOutput> iter = profileOutputs.iterator();
        while (iter.hasNext()) {
            RawProfileOutput rpo = (RawProfileOutput) iter.next();
            runnableOutputs.addAll(rpo.getSingleOutputs(filter));
        }
        return runnableOutputs;
    }
    
    /**
     * @return <code>Collection</code> of <code>SingleOutput</code>
     */
    public Collection<SingleOutput> getAllSingleOutputs() {
        Vector<SingleOutput> runnableOutputs = new Vector<SingleOutput>();
        Iterator<RawProfileOutput> iter = profileOutputs.iterator();
        while (iter.hasNext()) {
            RawProfileOutput rpo = (RawProfileOutput) iter.next();
            runnableOutputs.addAll(rpo.getAllSingleOutputs());
        }
        return runnableOutputs;
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.ExternalizableObject#writeExternal(com.ellelia.util.SerializationOutput)
     */
    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(version);
        super.writeExternal(out);
        
        // The count is written before the profiles so readExternal knows how many to read back.
        out.writeInt(profileOutputs.size(), "profileOutputsSize");
        Iterator<RawProfileOutput> iter = profileOutputs.iterator();
        while (iter.hasNext()) {
            RawProfileOutput po = iter.next(); 
            po.writeOn(out);
        }
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.ExternalizableObject#readExternal(com.ellelia.util.SerializationInput)
     */
    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        // Superclass state is read right after the version and before the switch, matching
        // writeExternal's order, so it is consumed even for a version that then throws.
        super.readExternal(in);
        
        switch (version) {
        
        case 1:
            // Clears existing entries so reading into a used object replaces rather than appends.
            profileOutputs.removeAllElements();
            int size = in.readInt("profileOutputsSize");
            for (int i = 0; i < size; i++) {
                RawProfileOutput po = RawProfileOutput.readFrom(in);
                // Restores the back-link each profile needs to reach this instance's filter and
                // instance ID.
                po.setRawInstanceOutput(this);
                profileOutputs.addElement(po);
            }
            break;
            
        default:
            throw new UnsupportedVersion(version);
        }
    }

}
