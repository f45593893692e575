/*
 * Keeps one profile's run output in memory as two lists, runnable outputs and the single outputs
 * taken from them, each stored only if the owning instance's filter accepts it. The filtered
 * queries copy matching entries under this object's lock, while getAll and getAllSingleOutputs
 * return the stored vectors themselves. writeExternal writes a version, the superclass state, the
 * single outputs as one block sharing a class name and version, then each runnable output.
 * readExternal reads the same order, also accepts versions 1 and 2, and ends by linking single
 * outputs to runnable outputs.
 */
package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Stores simulation run output in memory.
 */
public class MemoryRawProfileOutput extends RawProfileOutput {
    
    /**
     * Written first by writeExternal; readExternal accepts stored versions 1 to 3 and throws
     * UnsupportedVersion for any other.
     */
    private static final int version = 3;

    protected Vector<SimRunnableOutput> runnableOutputs = new Vector<SimRunnableOutput>();
    protected Vector<SingleOutput> singleOutputs = new Vector<SingleOutput>();
    
    /**
     * Constructor required for Externalizable
     */
    public MemoryRawProfileOutput() {}
    
    /**
     * Creates a new <code>MemoryRawProfileOutput</code> with the specified ID and 
     * <code>RawInstanceOutput</code>. Do not explicitly call this method; use
     * <code>RawInstanceOutput.add()</code> instead.
     * @param id 
     * @param instOutput
     */
    public MemoryRawProfileOutput(String id, RawInstanceOutput instOutput) {
        // id and instOutput are not declared in this class, so they come from the superclass;
        // every filter call here passes this id and the instance ID from instOutput.
        this.id = id;
        this.instOutput = instOutput;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawProfileOutput#getID()
     */
    public String getID() {
        return id;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawProfileOutput#setID(java.lang.String)
     */
    public void setID(String id) {
        this.id = id;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.simulator.output.raw.RawProfileOutput#add(com.ellelia.simulator.api.output.SimRunnableOutput, com.ellelia.simulator.output.raw.RawInstanceOutput)
     */
    public synchronized void add(SimRunnableOutput out, RawInstanceOutput instOutput) {
        RawOutputFilter fil = instOutput.getFilter();
        // The runnable output and each of its single outputs are tested separately, so a single
        // output can be kept even when its runnable output is rejected.
        if (fil.accept(out, instOutput.getInstanceID(), id)) {
            runnableOutputs.add(out);
        }
        SingleOutput[] sos = out.getSingleOutputs();
        for (int i = 0; i < sos.length; i++) {
            if (fil.accept(sos[i], instOutput.getInstanceID(), id)) {
                singleOutputs.add(sos[i]);
            }
        }
    }
    
    /**
     * @param filter the filter
     * @return <code>Collection</code> of <code>SimRunnableOutput</code>
     */
    public synchronized Collection<SimRunnableOutput> get(RawOutputFilter filter) {
        // Filters with this object's own instOutput, not the one given to add, and returns a new
        // Vector, so changes to the result leave the stored list untouched.
        Vector<SimRunnableOutput> resultSet = new Vector<SimRunnableOutput>();
        Iterator<SimRunnableOutput> iter = runnableOutputs.iterator();
        while (iter.hasNext()) {
            SimRunnableOutput sro = iter.next();
            if (filter.accept(sro, instOutput.getInstanceID(), id)) {
                resultSet.add(sro);
            }
        }
        return resultSet;
    }
    
    /**
     * @return <code>Collection</code> of <code>SimRunnableOutput</code>
     */
    public synchronized Collection<SimRunnableOutput> getAll() {
        // Returns the stored vector itself, so a caller that changes it changes this profile's
        // outputs.
        return runnableOutputs;
    }
    
    /**
     * @param filter the filter
     * @return <code>Collection</code> of <code>SingleOutput</code>
     */
    public synchronized Collection<SingleOutput> getSingleOutputs(RawOutputFilter filter) {
        Vector<SingleOutput> resultSet = new Vector<SingleOutput>();
        Iterator<SingleOutput> iter = singleOutputs.iterator();
        while (iter.hasNext()) {
            SingleOutput so = iter.next();
            if (filter.accept(so, instOutput.getInstanceID(), id)) {
                resultSet.add(so);
            }
        }
        return resultSet;
    }
    
    /**
     * @return <code>Collection</code> of <code>SingleOutput</code>
     */
    public Collection<SingleOutput> getAllSingleOutputs() {
        // Unlike the other getters this one is not synchronized, and it also returns the stored
        // vector.
        return singleOutputs;
    }
    
    /**
     * Links each single output to the first runnable output with the same
     * numeric ID that it matches.
     */
    protected void mapSingleOutputs() {
		// Maps each numeric ID to every runnable output carrying it, including those nested inside
		// containers, so a single output is only compared with candidates of its own ID.
		Hashtable<Integer, Vector<SimRunnableOutput>> outputTypeMap = new Hashtable<Integer, Vector<SimRunnableOutput>>();
		for (final Iterator<SimRunnableOutput> it = runnableOutputs.iterator(); it.hasNext(); ) {
			final SimRunnableOutput ro = it.next();
			Vector<SimRunnableOutput> innerOutputs = new Vector<SimRunnableOutput>();
			if (ro instanceof SimRunnableOutputContainer) {
				innerOutputs.addAll(((SimRunnableOutputContainer) ro).getOutputs(1));
			} else {
				innerOutputs.add(ro);
			}
			// For a container this puts the container after its inner outputs, so its inner
			// outputs are tried first when matching.
			innerOutputs.add(ro);
			// loop over the (possibly only one) SimRunnableOutput contained in the composite SimRunnableOutput
			for (final Iterator<SimRunnableOutput> outerIt = innerOutputs.iterator(); outerIt.hasNext(); ) {
				final SimRunnableOutput innerOutput = outerIt.next();
				final int typeId = innerOutput.getNumericID();
				Vector<SimRunnableOutput> outputs = outputTypeMap.get(typeId);
				if (outputs == null) {
					// A bucket is created the first time an ID is seen; later outputs with that ID
					// are appended to it.
					outputs = new Vector<SimRunnableOutput>();
				}
				outputs.add(innerOutput);
				outputTypeMap.put(typeId, outputs);
			}
		}
		if (singleOutputs != null) {
		    SingleOutputLoop: for (final Iterator<SingleOutput> it = singleOutputs.iterator(); it.hasNext(); ) {
		    	final SingleOutput so = it.next();
		    	// A single output whose ID has no bucket, or that matches nothing in its bucket,
		    	// keeps whatever hit output it already had.
		    	final Vector<SimRunnableOutput> outputs = outputTypeMap.get(so.getID());
		    	if (outputs != null) {
		    		for (final Iterator<SimRunnableOutput> outIt = outputs.iterator(); outIt.hasNext(); ) {
		    			final SimRunnableOutput ro = outIt.next();
		    			if (so.matchOutput(ro)) {
		    				so.setHitOutput(ro);
		    				// Stops at the first match, so later candidates with the same ID are
		    				// never examined.
		    				continue SingleOutputLoop;
		    			}
		    		}
		    	}
		    }
		}
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.ExternalizableObject#writeExternal(com.ellelia.util.SerializationOutput)
     */
    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        // The write order here must match the read order in readExternal exactly.
        out.writeIntVersion(version);
        super.writeExternal(out);

        int size = singleOutputs.size();
        out.writeInt(size, "singleOutputsSize");
        if (size > 0) {
        	SingleOutput sample = (SingleOutput) singleOutputs.elementAt(0);
        	// Only the first element's class name and version are written, and every single output
        	// is written with that version; reading rebuilds all of them as that one class. Three
        	// outputs give a size of 3, one class header and version, then three bodies.
        	out.startClass(sample);
        	out.writeClassName();
        	int i = sample.getVersion();
        	out.writeIntVersion(i);
	        Iterator<SingleOutput> iter = singleOutputs.iterator();
	        while (iter.hasNext()) {
	        	SingleOutput so = iter.next(); 
	        	so.write(out, i);
	        }
	        out.endClass();
        }
        
        out.writeInt(runnableOutputs.size(), "runnableOutputsSize");
        Iterator<SimRunnableOutput> iter = runnableOutputs.iterator();
        while (iter.hasNext()) {
            SimRunnableOutput ro = iter.next(); 
            ro.writeOn(out);
        }
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.ExternalizableObject#readExternal(com.ellelia.util.SerializationInput)
     */
    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // This local version is the stored one and hides the static field.
        int version = in.readIntVersion();
        super.readExternal(in);
        
        switch (version) {
        case 1:
        case 2:
            // Versions 1 and 2 have no single-output block here; version 2 keeps its timings in a
            // table read after the switch, and version 1 has neither.
            break;
        case 3:
	        // singleOutputs
	        singleOutputs.removeAllElements();
	        int size = in.readInt("singleOutputsSize");
	        if (size > 0) {
	        	in.startClass();
	        	String soClassName = in.readClassName();
	        	int soVersion = in.readIntVersion();
	        	SingleOutput sample = null;
	        	try {
	        		// Needs a public no-argument constructor; any failure is rethrown as an
	        		// IOException carrying only the message.
	        		sample = (SingleOutput) Class.forName(soClassName).newInstance();
		        } catch (Exception e) {
		        	throw new IOException(e.getMessage());
		        }
		        for (int i = 0; i < size; i++) {
		        	// The reflected sample only serves as a factory and is never added itself.
		        	SingleOutput nextSo = sample.newInstance();
		        	nextSo.read(in, soVersion);
		        	singleOutputs.add(nextSo);
		        }
		        in.endClass();
	        }
	        break;
            
        default:
            throw new UnsupportedVersion(version);
        }
        
        // version 2 stores single output timings as a table of keyed value lists
        if (version == 2) {
            final String NL_START_TIME = "Start Time (ms)";
            final String NL_EXE_TIME = "Execution Time (ms)";
            
            // readExternal singleOutputs
            singleOutputs = null;
            int tableSize = in.readInt("tableSize");
            for (int i = 0; i < tableSize; i++) {
                String key = in.readUTF("key");
                int valuesSize = in.readInt("valuesSize");
                if (singleOutputs == null)
                {
                    singleOutputs = new Vector<SingleOutput>(valuesSize);
                    for (int j = 0; j < valuesSize; j++) {
                        singleOutputs.add(new SingleOutput());
                    }
                }
                for (int j = 0; j < valuesSize; j++) {
                    // Values are stored as longs and narrowed to int here.
                    int value = (int) in.readLong("value");
                    // make sure we dont have a corrupt data file
                    if (valuesSize == singleOutputs.size()) {
                        SingleOutput so = (SingleOutput) singleOutputs.elementAt(j);
                        // Keys other than these two names are read and discarded.
                        if (key.equals(NL_START_TIME)) {
                            so.setStartTime(value);
                        } else if (key.equals(NL_EXE_TIME)) {
                            so.setExeTime(value);
                        }
                    }
                }
            }
            // An empty table leaves the list null, so an empty one is made here.
            if (singleOutputs == null) {
                singleOutputs = new Vector<SingleOutput>();
            }
        }

        runnableOutputs.removeAllElements();
        int size = in.readInt("runnableOutputsSize");
        for (int i = 0; i < size; i++) {
            SimRunnableOutput ro = SimRunnableOutput.readFrom(in);
            runnableOutputs.addElement(ro);
        }
        
        // Runs last because it needs both lists fully loaded.
        mapSingleOutputs();
    }
}
