/*
 * Keeps a simulation's results: cluster outputs from agents are folded per instance into one
 * MergedOutput, and the same cluster outputs are passed whole to a pluggable raw output that
 * defaults to a null implementation. A report disk cache is initialized by init, given a report
 * base before start and released by cleanup. Serialization writes the ID, merged output, optional
 * raw output, view configuration, descriptor and messages; reading accepts versions 1 to 7 through
 * a fall-through switch.
 */
package com.ellelia.simulator.output;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.file.FileUtil;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.cache.ReportDiskCache;
import com.ellelia.simulator.output.raw.ExternalizableRawOutput;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.output.raw.FileRawOutputTerminator;
import com.ellelia.simulator.output.raw.NullRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.raw.RawOutputException;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.simulator.remote.ContextSerializedInput;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Message;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of SimulationOutput that uses the file system to store
 * simulation output.
 */

public class FileSimulationOutput extends SimulationOutput {
	/*
	 * CLASS CONSTANTS
	 */
	private static final int version = 7;

	/*
	 * INSTANCE FIELDS
	 */
	protected File file;
	protected ReportDiskCache diskCache = new ReportDiskCache();

	protected MergedOutput mergedOutput = new MergedOutput();

	protected RawOutput rawOutput = new NullRawOutput();

	public FileSimulationOutput() {
		super();
	}

	public FileSimulationOutput(String id) {
		super();
		this.simulationID = id;
	}

	public void init() {
		diskCache.init();
	}

	@Override
	public void cleanup() {
		try {
			// A failing raw-output cleanup is only logged, so the disk cache below is still
			// cleaned up.
			rawOutput.cleanup();
		}
		catch (RawOutputException e) {
			Log.firewall(e.getMessage());
		}
		diskCache.cleanup();
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public ReportDiskCache getDiskCache() {
		return diskCache;
	}

	public MergedOutput getMergedOutput() {
		return mergedOutput;
	}

	public void setRawOutput(RawOutput rawOutput) {
		this.rawOutput = rawOutput;
	}

	public RawOutput getRawOutput() {
		return rawOutput;
	}

	public void merge(ClusterOutput clOut) {
		Enumeration enumr = clOut.getOutputs();
		while (enumr.hasMoreElements()) {
			InstanceOutput instOutput = (InstanceOutput) enumr.nextElement();
			MergedInstanceOutput mio = instOutput.getMergedOutput();
			// The instance ID is copied onto the merged part before merging, so merged results can
			// be matched back to their instance.
			mio.setInstanceID(instOutput.getInstanceID());
			mergedOutput.merge(mio);
		}
		if (rawOutput != null) {
			rawOutput.addOutput(clOut);
		}
	}

	public ProfileOutput merge(Vector instanceIDs, Vector profileIDs) {
		return mergedOutput.merge(instanceIDs, profileIDs);
	}

	public ProfileOutput merge(Vector instanceIDs, Vector profileIDs,
			ExecutionMode execMode) {
		return mergedOutput.merge(instanceIDs, profileIDs, execMode);
	}

	public Vector getInstanceIDs() {
		return mergedOutput.getInstanceIDs();
	}

	public Vector getProfileIDs() {
		return mergedOutput.getProfileIDs();
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(version);
		FileUtil.writeUTF(out, simulationID, "simulationID");
		mergedOutput.writeOn(out);
		// Only externalizable raw outputs are stored; any other kind writes a false flag and is
		// not restored on read.
		if (rawOutput instanceof ExternalizableRawOutput) {
			out.writeBoolean(true, "rawOutput");
			((ExternalizableRawOutput) rawOutput).writeOn(out);
		} else {
			out.writeBoolean(false, "rawOutput");
		}
		viewConfig.writeOn(out);
		// The descriptor is given this output as its parent before writing; readExternal passes
		// this to SimOutputDescriptor.readFrom for the same link.
		outputDescriptor.setParentBranch(this);
		outputDescriptor.writeOn(out);
		
		// Messages are copied into a new Vector first so the count written and the elements
		// written come from the same list.
		Vector messages = new Vector(messageCollector.getMessages());
		out.writeInt(messages.size(), "messagesSize");
		for (int i = 0; i < messages.size(); i++) {
			Message m = (Message) messages.elementAt(i);
			m.writeOn(out);
		}
	}

	@Override
	public void readExternal(SerializationInput in) throws IOException,
			ClassNotFoundException {
		int version = in.readIntVersion();
		switch (version) {
		case 1:
			break;
		// Each case falls into the next: version 7 reads the ID and then all version 6 fields,
		// version 6 those of 5, and so on down to the message list, which every version from 2 up
		// reads.
		case FileSimulationOutput.version:
			simulationID = FileUtil.readUTF(in, "simulationID");
		case 6:
			mergedOutput = MergedOutput.readFrom(in);
			// When the stream carries a context with an output listener, the listener gets the
			// merged output as soon as it is read, before the remaining fields.
			if (in instanceof ContextSerializedInput) {
				Hashtable context = ((ContextSerializedInput) in).getContext();
				Object o = context
						.get(ContextSerializedInput.KEY_OUTPUT_LISTENER);
				if (o instanceof OutputListener) {
					((OutputListener)o).mergedOutputRead(mergedOutput);
				}
			}
			boolean readRaw = in.readBoolean("rawOutput");
			if (readRaw) {
				rawOutput = ExternalizableRawOutput.readFrom(in);
			}
		case 5:
			viewConfig = AbstractOutputViewConfig.readFrom(in);
		case 4:
			outputDescriptor = SimOutputDescriptor.readFrom(in, this);
		case 3:
			// Only version 3 still holds start time, stop time and scenario description; they are
			// read and discarded to reach the messages.
			if (version == 3) {
				// skip fields kept for backward compatibility
				in.readLong("startTime");
				in.readLong("stopTime");
				in.readUTF("scenarioDescription");
			}
		case 2:
			int size = in.readInt("messagesSize");
			for (int i = 0; i < size; i++) {
				Message message = Message.readFrom(in);
				messageCollector.post(message);
			}
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// Versions before 6 stored per-instance outputs after the messages; each is stamped with
		// its instance ID and merged here, so mergedOutput ends up as for a newer stream.
		if( version < 6) {
			int size = in.readInt("instanceOutputsSize");

			for (int i = 0; i < size; i++) {
				InstanceOutput output = InstanceOutput.readFrom(in);
				MergedInstanceOutput mio = output.getMergedOutput();
				mio.setInstanceID(output.getInstanceID());
				mergedOutput.merge(output.getMergedOutput());
			}
		}
	}

	public void toXML(PrintStream out, String offset) {
		String NL_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		String NL_TAG_OPEN = "<SimulationOutput>";
		String NL_TAG_CLOSE = "</SimulationOutput>";

		out.println(NL_XML);
		out.println(offset + NL_TAG_OPEN);

		Enumeration enumr = mergedOutput.getInstanceOutputs().elements();
		while (enumr.hasMoreElements()) {
			((MergedInstanceOutput) enumr.nextElement()).toXML(out, offset
					+ "\t");
		}

		out.println(offset + NL_TAG_CLOSE);
	}

	public void toHTML(File destDir) {
	}

	/**
	 * Blocks until the raw output's cache is filled; nothing happens if the raw output is not
	 * file-based, the cache is already filled, or fillCache returns no worker thread.
	 */
	public synchronized void fillRawOutputCache(String progressTitle,
			String progressMessage) {
		if (rawOutput instanceof FileRawOutput) {
			FileRawOutput fro = (FileRawOutput) rawOutput;
			if (!fro.isCacheFilled()) {
				Thread worker = fro.fillCache(progressTitle, progressMessage);
				if (worker != null) {
					try {
						worker.join();
					}
					catch (InterruptedException e) {
						AppLogger.logException(e);
					}
				}
			}
		}
	}
	
	@Override
	protected void endRawOutput() {
		if (rawOutput instanceof FileRawOutput) {
			rawOutput.addOutput(new FileRawOutputTerminator());
		}
	}
	
	@Override
	public long getTotalHitCount() {
		// Totals come from a fresh LoadTestOutputImpl over this output, built on each call.
		LoadTestOutput output = new LoadTestOutputImpl(this);
		return output.getTotalHitCount();
	}
	
	@Override
	public long getTotalFailureCount() {
		LoadTestOutput output = new LoadTestOutputImpl(this);
		return output.getTotalFailureCount();
	}
	
	@Override
	public void beforeStart(Scenario scenario, SimulatorConfiguration config) {
		diskCache.saveReportBase(this, config, scenario);
	}
}
