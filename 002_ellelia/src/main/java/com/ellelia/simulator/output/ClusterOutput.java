/*
 * Holds the results of one collection run: a list of instance outputs, an optional monitor group
 * output, a collection time and a collection period. It writes and reads them in a versioned
 * format. writeOn frames the object with its class name and calls writeExternal. writeExternal
 * writes the version, then a gzip-compressed byte array of the fields that doWriteExternal
 * produces. readFrom reverses this by creating the named class through reflection and calling
 * readExternal. readExternal decompresses when the version is 4 and reads the fields in the order
 * doWriteExternal wrote them.
 */
package com.ellelia.simulator.output;

import com.ellelia.file.FileUtil;
import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.snmp.output.SNMPOutput;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**             
* Represents a set of reports coming from one agent run.
*/

public class ClusterOutput implements ParasoftExternalizable {
	/*
	 * CLASS CONSTANTS
	 */
	private static final int version = 4;

	/*
	 * INSTANCE FIELDS
	 */
	protected long collectionTime = 0;
	protected long collectionPeriod = 0;
	protected Vector<InstanceOutput> instanceOutputs = new Vector<InstanceOutput>();
	protected MonitorGroupOutput monitorsOutput;

	public void addOutput(InstanceOutput output) {
		instanceOutputs.add(output);
	}

    public Enumeration<InstanceOutput> getOutputs() {
		return instanceOutputs.elements();
	}

	public void setMonitorsOutput(MonitorGroupOutput snmpOutput) {
		this.monitorsOutput = snmpOutput;
	}

	public MonitorGroupOutput getMonitorsOutput() {
		return monitorsOutput;
	}

	public long getCollectionTime() {
		return collectionTime;
	}

	public void setCollectionTime(long time) {
		collectionTime = time;
	}

	public long getCollectionPeriod() {
		return collectionPeriod;
	}

	public void setCollectionPeriod(long period) {
		collectionPeriod = period;
	}

	/**
	 * Returns the same kind of enumeration over the same vector as getOutputs.
	 */
	public Enumeration<InstanceOutput> getInstanceOutputs() {
		return instanceOutputs.elements();
	}

	public synchronized void readExternal(SerializationInput zin)
			throws IOException, ClassNotFoundException {

		// This local version shadows the class constant; data written as versions 1 to 3 is read
		// uncompressed, directly from the given stream.
		int version = zin.readIntVersion();

		// since version 4 the content is stored gzip-compressed
		SerializationInput in = zin;
		GZIPInputStream zis = null;
		if (version > 3) {
			byte[] zippedBytes = FileUtil.readByteArray(in, "zippedBytes");
			ByteArrayInputStream bi = new ByteArrayInputStream(zippedBytes);
			zis = new GZIPInputStream(bi);
			in = new ObjectSerializationInputStream(zis);
		}

		// Version 1 stores no monitor data. Versions 3 and 4 read a MonitorGroupOutput, then fall
		// into case 2, whose version check skips the older SNMP field. Version 2 reads only that
		// SNMP field. Any other version is rejected before the common fields are read.
		switch (version) {
		case 1:
			break;
		case 3:
		case 4:
			if (in.readBoolean("monitorsOutput")) {
				monitorsOutput = MonitorGroupOutput.readFrom(in);
			}
			// fall through
		case 2:
			if (version < 3) {
				if (in.readBoolean("snmpOutput")) {
					monitorsOutput = SNMPOutput.readFrom(in);
				}
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// These fields follow the monitor data in every supported version, in the same order that
		// doWriteExternal writes them.
		collectionTime = in.readLong("collectionTime");
		collectionPeriod = in.readLong("collectionPeriod");
		int size = in.readInt("instanceOutputsSize");
		for (int i = 0; i < size; i++) {
			InstanceOutput io = InstanceOutput.readFrom(in);
			instanceOutputs.add(io);
		}
		// The inflater's native memory is released here rather than at garbage collection.
		FileUtil.close(zis);
	}

	public synchronized void writeExternal(SerializationOutput out)
			throws IOException {
		out.writeIntVersion(version);

		// The fields are first serialized uncompressed into bo1, then that whole buffer is gzipped
		// into bo2. Closing zo before taking bo2's bytes makes sure the gzip trailer is written.
		ByteArrayOutputStream bo1 = new ByteArrayOutputStream(1024);

		SerializationOutput oo = new ObjectSerializationOutputStream(bo1);
		try {
			doWriteExternal(oo);
			oo.flush();
		} finally {
			oo.close();
		}
		bo1.flush();
		bo1.close();
		ByteArrayOutputStream bo2 = new ByteArrayOutputStream(1024);
		GZIPOutputStream zo = new GZIPOutputStream(bo2);
		try {
			zo.write(bo1.toByteArray());
			zo.flush();
		} finally {
			zo.close();
		}
		bo2.flush();
		bo2.close();
		byte[] zippedBytes = bo2.toByteArray();
		// The compressed block comes directly after the version, which is what lets readExternal
		// decompress only when the version is above 3.
		FileUtil.writeByteArray(out, zippedBytes, "zippedBytes");
	}

	/**
	 * This layout must match readExternal's version 3 and 4 branch: a presence flag, followed by
	 * the monitor data only when the flag is true.
	 */
	public synchronized void doWriteExternal(SerializationOutput out)
			throws IOException {
		if (monitorsOutput != null) {
			out.writeBoolean(true, "monitorsOutput");
			monitorsOutput.writeOn(out);
		} else {
			out.writeBoolean(false, "monitorsOutput");
		}
		out.writeLong(collectionTime, "collectionTime");
		out.writeLong(collectionPeriod, "collectionPeriod");
		int size = instanceOutputs.size();
		out.writeInt(size, "instanceOutputsSize");
		for (int i = 0; i < size; i++) {
			InstanceOutput io = (InstanceOutput) instanceOutputs.elementAt(i);
			io.writeOn(out);
		}
	}

	public static ClusterOutput readFrom(SerializationInput in)
			throws IOException, ClassNotFoundException {
		ClusterOutput output = null;

		in.startClass();
		String className = in.readClassName();
		try {
			// The class name read from the stream lets a subclass be rebuilt; any reflective
			// failure is rethrown as an IOException that keeps only the message.
			output = (ClusterOutput) Class.forName(className).newInstance();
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
