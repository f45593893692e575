package com.ellelia.simulator.output;

import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.raw.JDBCRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * An instance of JDBCOutput is an implementation of SimulationOutput that is used
 * to access data from JDBC sources. MergedOutput is not stored in a collection
 * in memory. Instead, MergedOutput is obtained from the JDBC output schema.
 *
 */

public class JDBCSimulationOutput extends SimulationOutput {

	/**
	 * Only this number is ever serialized, and readExternal accepts no other value.
	 */
	private static final int VERSION = 1;
	protected JDBCOutputSchema schema;
	protected JDBCRawOutput rawOutput;

	/**
	 * Instantiates a new JDBCOutput.
	 * @throws SimulationOutputException 
	 */
	public JDBCSimulationOutput(JDBCOutputSchema schema) throws SimulationOutputException {
		this.schema = schema;
		this.outputDescriptor = schema.getOutputDescriptor();
		this.viewConfig = schema.getOutputViewConfig();
		// The raw output is built once from the schema. setRawOutput ignores its argument, so this
		// object stays the raw output for the lifetime of the instance.
		this.rawOutput = new JDBCRawOutput(schema);
	}

	public void cleanup() {
	}

	public void init() {
	}

	public JDBCOutputSchema getSchema() {
		return this.schema;
	}

	/**
	  * Returns the MergedOutput built by the JDBC output schema.
	  * @return the MergedOutput from the schema, or an empty one if it could not be built
	  */
	public MergedOutput getMergedOutput() {
		// If the schema throws, the error is logged and this empty MergedOutput is returned, so
		// this path never yields null.
		MergedOutput mo = new MergedOutput();
		try {
			mo = this.schema.getMergedOutput();
		} catch (SimulationOutputException e) {
			Log.root().error(e.getMessage(), e);
		}
		return mo;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.SimulationOutput#setRawOutput(com.ellelia.simulator.output.RawOutput)
	 */
	public void setRawOutput(RawOutput rawOutput) {
	}

	/* (non-Javadoc)
	 * @see com.ellelia.simulator.output.SimulationOutput#getRawOutput()
	 */
	public RawOutput getRawOutput() {
		return rawOutput;
	}

	/**
	  * There is nothing to do in this method; the argument is ignored.
	  */
	public void merge(ClusterOutput clOut) {
	}

	/**
	  * Returns a new ProfileOutput with merged information for the given profiles and set
	  * of instances, taken from the MergedOutput of the JDBC output schema.
	  * @param instanceIDs the Vector of instance IDs
	  * @param profileIDs the Vector of profile IDs
	  * @return a new ProfileOutput built from the schema's MergedOutput
	  */
	public ProfileOutput merge(Vector instanceIDs, Vector profileIDs) {
		// Same fallback as getMergedOutput: a schema failure is logged and an empty ProfileOutput
		// is returned.
		ProfileOutput po = new ProfileOutput();
		try {
			po = this.schema.getMergedOutput().merge(instanceIDs, profileIDs);
		} catch (SimulationOutputException e) {
			Log.root().error(e.getMessage(), e);
		}
		return po;
	}

	/**
	  * Always returns null.
	  */
	public ProfileOutput merge(Vector instanceIDs, Vector profileIDs, ExecutionMode execMode) {
		return null;
	}

	/**
	  * Returns a Vector of instance IDs from the data set.
	  * @return a Vector of instance IDs from the data set
	  */
	public Vector getInstanceIDs() {
		// A SimulationOutputException is logged, and this empty Vector is
		// returned.
		Vector instanceIDs = new Vector();
		try {
			instanceIDs = this.schema.getMachines();
		} catch (SimulationOutputException e) {
			Log.root().error(e.getMessage(), e);
		}
		return instanceIDs;
	}

	/**
	  * Returns a Vector of profile IDs from the data set.
	  * @return a Vector of profile IDs from the data set
	  */
	public Vector getProfileIDs() {
		// A schema failure is logged, as in getInstanceIDs.
		Vector profileIDs = new Vector();
		try {
			profileIDs = this.schema.getProfiles();
		} catch (SimulationOutputException e) {
			Log.root().error(e.getMessage(), e);
		}
		return profileIDs;
	}

	/**
	  * There is no file behind this output; always returns null.
	  */
	public File getFile() {
		return null;
	}

	/**
	  * There is nothing to do in this method; the file is ignored.
	  */
	public void setFile(File file) {
	}

	/**
	  * There is nothing to do in this method; nothing is written to the stream.
	  */
	public void toXML(PrintStream out, String offset) {
	}

	/**
	  * There is nothing to do in this method; no HTML is generated.
	  */
	public void toHTML(File destDir) {
	}

	public void writeExternal(SerializationOutput out) throws IOException {
		// Only the version marker is written. The schema and raw output are not serialized, and
		// readExternal restores no fields.
		out.writeIntVersion(VERSION);
	}

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Any version other than VERSION throws UnsupportedVersion.
		int v = in.readIntVersion();
		switch (v) {
			case VERSION:
				break;
			default:
				throw new UnsupportedVersion(v);
		}
	}

	public void fillRawOutputCache(String progressTitle, String progressMessage) {
	}

	protected void endRawOutput() {
	}

	public long getTotalHitCount() {
		return 0;
	}

	public long getTotalFailureCount() {
		return 0;
	}

	public void beforeStart(Scenario scenario, SimulatorConfiguration config ) {

	}

}
