/*
 * Holds one simulation instance's results in three parts that share its ID: a merged part queried
 * by profile, a raw part and a snapshot. merge feeds each runnable output into both the merged and
 * the raw part, and setInstnaceID pushes a new ID to all three. Accessors synchronize on the
 * instance. Version 3 writes the snapshot, merged part, raw part and then the ID; versions 1 and 2
 * are still read.
 */
package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.monitor.InstanceSnapshot;
import com.ellelia.simulator.output.raw.MemoryRawInstanceOutput;
import com.ellelia.simulator.output.raw.RawInstanceOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class InstanceOutput implements ParasoftExternalizable {
	/*
	 * CLASS CONSTANTS
	 */
	private static final int version = 3;

	/*
	 * INSTANCE FIELDS
	 */
	protected String instanceID;
	protected MergedInstanceOutput mergedOutput = new MergedInstanceOutput();
	protected RawInstanceOutput rawOutput = new MemoryRawInstanceOutput();
	protected InstanceSnapshot snapshot = new InstanceSnapshot();

	public InstanceOutput() {
		// nothing to do by default
	}

    /**
     * Applies the filter to the default in-memory raw output; the instance ID stays null until
     * set.
     */
    public InstanceOutput( RawOutputFilter f) {
       rawOutput.setFilter( f);
    }
	/**
	 * Builds fresh merged and raw parts, then sets the ID on them and on the default snapshot.
	 */
	public InstanceOutput(String instanceID) {
		mergedOutput = new MergedInstanceOutput();
		rawOutput = new MemoryRawInstanceOutput();
		setInstnaceID(instanceID);
	}

	public synchronized String getInstanceID() {
		return instanceID;
	}

	/**
	 * Besides the field, the ID is copied into the merged part, raw part and snapshot, so all
	 * three report the same instance.
	 */
	public synchronized void setInstnaceID(String instanceID) {
		this.instanceID = instanceID;

		mergedOutput.setInstanceID(instanceID);
		rawOutput.setInstanceID(instanceID);
		snapshot.setInstanceID(instanceID);
	}

	public synchronized MergedInstanceOutput getMergedOutput() {
		return mergedOutput;
	}

	public synchronized RawInstanceOutput getRawOutput() {
		return rawOutput;
	}

	public synchronized InstanceSnapshot getSnapshot() {
		return snapshot;
	}

	public synchronized void setSnapshot(InstanceSnapshot snapshot) {
		this.snapshot = snapshot;
	}

	public synchronized ProfileOutput getProfileOutput(String profileID) {
		return mergedOutput.getProfileOutput(profileID);
	}

	public synchronized Enumeration getOutputs() {
		return mergedOutput.getOutputs();
	}

	public synchronized Vector getProfileIDs() {
		return mergedOutput.getProfileIDs();
	}

	public synchronized ProfileOutput merge(Vector profileIDs) {
		return mergedOutput.merge(profileIDs);
	}

	public synchronized void merge(SimRunnableOutput runnableOutput,
			String profileID) {
		mergedOutput.merge(runnableOutput, profileID);
		rawOutput.add(runnableOutput, profileID);
	}

	public synchronized void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();
		// Version 1 held only the ID and a list of profile outputs, which are added to the
		// existing merged part; the raw part and snapshot keep their defaults.
		switch (version) {
		case 1:
			instanceID = in.readUTF("instanceID");
			int size = in.readInt("profileOutputsSize");

			for (int i = 0; i < size; i++) {
				ProfileOutput output = ProfileOutput.readFrom(in);
				mergedOutput.addProfileOutput(output);
			}
			break;
		// Version 3 only adds a leading snapshot, then reads exactly what version 2 did.
		case 3:
			snapshot = InstanceSnapshot.readFrom(in);
			// fall through
		case 2:
			// These replace the parts built by the constructor; the ID below is assigned directly
			// and not pushed to the parts as setInstnaceID would.
			mergedOutput = MergedInstanceOutput.readFrom(in);
			rawOutput = RawInstanceOutput.readFrom(in);
			instanceID = in.readUTF("instanceID");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	public synchronized void writeExternal(SerializationOutput out)
			throws IOException {
		// The order snapshot, merged, raw, ID matches the version 3 read path.
		out.writeIntVersion(version);
		snapshot.writeOn(out);
		mergedOutput.writeOn(out);
		rawOutput.writeOn(out);
		out.writeUTF(instanceID, "instanceID");
	}

	public static InstanceOutput readFrom(SerializationInput in)
			throws IOException, ClassNotFoundException {
		InstanceOutput output = null;

		in.startClass();
		String className = in.readClassName();
		try {
			// Uses the class named in the stream, which needs a public no-argument constructor;
			// any failure becomes an IOException carrying only the message.
			output = (InstanceOutput) Class.forName(className).newInstance();
		}
		catch (Exception e) {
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
