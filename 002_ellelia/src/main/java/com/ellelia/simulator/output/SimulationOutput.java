package com.ellelia.simulator.output;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.simulator.IDsProvider;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.XMLOutputProvider;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.simulator.remote.ContextSerializedInput;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Container for all simulation output. Once a simulation is completed,
 * references to an instance of this class should be dropped and never
 * reaccquired except to call {@link #apply}.
 * 
 */
public abstract class SimulationOutput implements ParasoftExternalizable,
		XMLOutputProvider, Branch, BaseLocationProvider, IDsProvider
{
	/**
	 * The version written by writeExternal; readExternal accepts only this value and throws
	 * UnsupportedVersion for any other.
	 */
	private static final int version = 1;

	/*
	 * Ordinarily a reference to a string resource is a bad idea, but in this
	 * case it's okay. Files will have a specific locale.
	 */
	private static final String STR_LOADING_DATA = ResourceBundleManager
			.getString("loading.data");

	/*
	 * A unique ID so that we can referred back to this from the view to
	 * interact with the output tree.
	 */
	protected String simulationID = "";
	/*
	 * A reference to the simulator configuration. It is transient so that it
	 * won't be serialized. Anywhere we'd need access to the simulator config,
	 * we'd need to look to the simulation output in the main application
	 * instance. For uses not during simulation just leave it null.
	 */
	protected transient SimulatorConfiguration config;

	/*
	 * Container for error and warning messages from after the test has run.
	 */
	protected MessageCollector messageCollector = new MessageCollector();

	protected SimOutputDescriptor outputDescriptor = new SimOutputDescriptor();

	/*
	 * View configuration, which selects metrics to display.
	 */
	protected AbstractOutputViewConfig viewConfig;

	/*
	 * Where persistent data should be stored.
	 */
	protected BaseLocation baseLocation;

	/**
	 * Created on first request, then reused so the helper's cached answers persist.
	 */
	protected SimulationOutputHelper helper;

	public abstract void init();

	public abstract void cleanup();

	/**
	 * Returns the <code>ID</code> of this <code>SimulationOutput</code>.
	 * @return the ID.
	 */
	public String getID()
	{
		return (this.simulationID);
	}

	/**
	 * Sets the <code>ID</code> of this <code>SimulationOutput</code>.
	 * @param id the ID.
	 */
	public void setID(String id)
	{
		this.simulationID = id;
	}

	/**
	 * Sets the simulator configuration, which is referenced by this simulation output.
	 * @param config a simulator configuration.
	 */
	public void setConfiguration(SimulatorConfiguration config)
	{
		this.config = config;
	}

	/**
	 * Returns the simulator configuration.
	 * @return the configuration.
	 */
	public SimulatorConfiguration getConfiguration()
	{
		return (this.config);
	}

	/**
	 * Sets the view configuration, which is used for display.
	 * @param viewConfig the configuration.
	 */
	public void setViewConfiguration(AbstractOutputViewConfig viewConfig)
	{
		this.viewConfig = viewConfig;
	}

	/**
	 * Returns the view configuration.
	 * @return the configuration.
	 */
	public AbstractOutputViewConfig getViewConfiguration()
	{
		return (this.viewConfig);
	}

	/**
	 * Returns a bridge to the view.
	 * @return a helper class.
	 */
	public SimulationOutputHelper getSimulationOutputHelper()
	{
		// A single helper per output, because the helper caches what it computes.
		if (this.helper == null)
		{
			this.helper = new SimulationOutputHelper(this);
		}
		return (this.helper);
	}

	/**
	 * Retrieves a collector for all errors and warnings from the simulation.
	 * @return the collector.
	 */
	public MessageCollector getMessageCollector()
	{
		return this.messageCollector;
	}

	/**
	 * Returns a description of this simulation.
	 * @return the description.
	 */
	public SimOutputDescriptor getDescriptor()
	{
		return this.outputDescriptor;
	}

	/**
	 * Sets the description of this simulation.
	 * @param outputDescriptor the description.
	 */
	public void setDescriptor(SimOutputDescriptor outputDescriptor)
	{
		this.outputDescriptor = outputDescriptor;
	}

	/**
	 * Retrieves the container for all averaged output from the simulation.
	 * @return the averaged output.
	 */
	public abstract MergedOutput getMergedOutput();

	// Raw Output

	/**
	 * Sets the raw output for this simulation to that specified.
	 * @param rawOutput the raw output.
	 */
	public abstract void setRawOutput(RawOutput rawOutput);

	/**
	 * Returns the raw output for this simulation.
	 * @return the raw output.
	 */
	public abstract RawOutput getRawOutput();

	/**
	 * Clean up during simulation stop. Subclasses should finish writing out
	 * output or gracefully break.
	 */
	protected abstract void endRawOutput();

	/**
	 * Fills the raw output cache with the specified in-progress message and
	 * done message.
	 * @param inProgressMessage message to display as the raw output is generated.
	 * @param doneMessage message to display when the raw output is ready. If
	 *            the raw output is ready immediately, the in-progress message
	 *            will never be displayed.
	 */
	public abstract void fillRawOutputCache(String inProgressMessage,
			String doneMessage);

	// Merged Output

	/**
	 * Merge in the specified cluster output.
	 * @param clusterOutput the cluster output to merge in.
	 */
	public abstract void merge(ClusterOutput clusterOutput);

	/**
	 * Merges the specified instances and profiles into profile output.
	 * @param instanceIDs a vector of instance IDs to include in the merged output.
	 * @param profileIDs a vector of the IDs of profiles to be included in the
	 *            merged output.
	 * @return the merged profile output.
	 */
	public abstract ProfileOutput merge(Vector instanceIDs, Vector profileIDs);

	/**
	 * Merges the specified instances and profiles into profile output filtered
	 * by the specified execution mode.
	 * @param instanceIDs a vector of instance IDs to be included in the merged output.
	 * @param profileIDs a vector of the IDs of profiles to be included in the
	 *            merged output.
	 * @param type the execution mode that will be used to filter the merged output.
	 * @return the merged profile output.
	 */
	public abstract ProfileOutput merge(Vector instanceIDs, Vector profileIDs,
			ExecutionMode type);

	/**
	 * Getter for an output file.
	 * @return the output file.
	 */
	public abstract File getFile();

	/**
	 * Setter for an output file.
	 * @param file the output file.
	 */
	public abstract void setFile(File file);

	// Other

	/**
	 * Getter for the instance IDs.
	 * @return a vector of the instance IDs.
	 */
	public abstract Vector getInstanceIDs();

	/**
	 * Getter for the profile IDs.
	 * @return a vector of the profile IDs.
	 */
	public abstract Vector getProfileIDs();

	/**
	 * Getter for the total number of hits.
	 * @return the total number of hits.
	 */
	public abstract long getTotalHitCount();

	/**
	 * Getter for the total number of failures.
	 * @return the total number of failures.
	 */
	public abstract long getTotalFailureCount();

	/**
	 * Write simulation output to a PrintStream as XML.
	 * @param stream PrintStream to write to.
	 * @param indent indenter to add to each line of output.
	 */
	public abstract void toXML(PrintStream stream, String indent);

	/**
	 * Writes the simulation output to the specified file in HTML.
	 * @param htmlOutputFile the HTML output file.
	 */
	public abstract void toHTML(File htmlOutputFile);

	/**
	 * The subclass's writeExternal and readExternal must keep their data in the same order around
	 * this shared version number.
	 */
	@Override
	public void writeExternal(SerializationOutput out) throws IOException
	{
		// Must be the first item written, since readExternal reads it before anything else.
		out.writeIntVersion(version);
	}

	@Override
	public void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException
	{
		int readVersion = in.readIntVersion();
		switch (readVersion)
		{
		case version:
			break;

		default:
			throw new UnsupportedVersion(readVersion);
		}
	}

	/**
	 * Writes the simulation output to the specified location as a Java serialized object.
	 * @param file the <code>File</code> location for the output.
	 * @throws IOException 
	 */
	public void writeToFile(File file) throws IOException
	{
		// Stays null if the FileOutputStream cannot be opened, so the finally block has nothing to
		// close.
		SerializationOutput out = null;
		try
		{
			out = new ObjectSerializationOutputStream(new FileOutputStream(file));
			// The base location is set before writing so that data written with this output sees
			// the file it is going into.
			this.setBaseLocation(new BaseFile(file));
			writeOn(out);
			// Reached only if writeOn returns normally; a failed write leaves the previous file
			// setting unchanged.
			this.setFile(file);
		}
		finally
		{
			// The stream is flushed and closed even when writing throws; the original exception
			// then propagates.
			if (out != null)
			{
				try
				{
					out.flush();
				}
				finally
				{
					out.close();
				}
			}
		}
	}

	/**
	 * Creates a simulation output instance and reads output from the
	 * specified file.
	 * @param file the <code>BaseLocation</code> location containing simulation output.
	 * @param context the <code>Hashtable</code> that will set the context
	 * to the <code>SerializationInput</code>.
	 * @return the simulation output.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static SimulationOutput readFromFile(BaseLocation file,
			Hashtable context)
					throws IOException, ClassNotFoundException
	{
		SerializationInput in = null;
		if (file instanceof BaseFile)
		{
			File theFile = ((BaseFile) file).getFile();
			FileInputStream fileInput = new FileInputStream(theFile);
			try
			{
				in = new ObjectSerializationInputStream(new BufferedInputStream(fileInput, 4096));
			}
			catch (IOException e)
			{
				FileUtil.close(fileInput);
				throw e;
			}
		}
		else
		{
			in = new ObjectSerializationInputStream(file.openInputStream());
		}
		// Stored before the context is attached, so readFrom can take the base location from it
		// and set it on the new output before readExternal runs.
		context.put(ContextSerializedInput.KEY_BASE_LOCATION, file);

		in = new ContextSerializedInput(in);
		((ContextSerializedInput) in).setContext(context);

		SimulationOutput output = null;
		try
		{
			output = SimulationOutput.readFrom(in);
		}
		finally
		{
			// Closed whether or not reading succeeds.
			in.close();
		}
		if (file instanceof BaseFile)
		{
			output.setFile(((BaseFile) file).getFile());
		}
		else
		{
			// Non-file locations are still read, but the output gets no file and the call is only
			// logged.
			AppLogger.firewall("Unexpected type: " + Util.debugString(file));
		}
		// Replaces any ID read from the stream; the location's string form becomes the ID.
		output.setID(file.toString());
		return output;
	}

	/**
	 * Creates a simulation output instance and reads output from the specified serialized input.
	 * @param in the <code>SerializedInput</code> to be read.
	 * @return the simulation output.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static SimulationOutput readFrom(SerializationInput in)
			throws IOException, ClassNotFoundException
	{
		// Reads exactly one object; the matching endClass is at the end of this method.
		in.startClass(); // Just expects one object in the class.
		String className = in.readClassName();
		SimulationOutput output = null;

		// SimulationOutput is abstract, so its exact name is read as a FileSimulationOutput.
		if (className.equals(SimulationOutput.class.getName()))
		{
			/*
			 * This is the typical use, for a simulation that has finished
			 * executing and has its output in the filesystem.
			 */
			output = new FileSimulationOutput();
		}
		else
		{
			/*
			 * This is where we let someone else decide what class to use.
			 */
			try
			{
				// The class is loaded without running its static initializers until newInstance is
				// called.
				Class<?> outputClass = Class.forName(className, false,
						SimulationOutput.class.getClassLoader());
				// Only subclasses of SimulationOutput are instantiated; any other name in the
				// stream is rejected with an IOException.
				if (!SimulationOutput.class.isAssignableFrom(outputClass))
				{
					throw new IOException("Unexpected output class: "
							+ className);
				}
				output = (SimulationOutput) outputClass.newInstance();
			}
			catch (InstantiationException e)
			{
				throw new IOException(e);
			}
			catch (IllegalAccessException e)
			{
				throw new IOException(e);
			}
		}
		// init and registration happen before readExternal, so the output is tracked for cleanup
		// even if reading then fails.
		output.init();
		// Keep track of objects we create, in case they need cleanup
		Simulator sim = Simulator.instance();
		sim.getSimulationOutputManager().addManagedOutput(output);

		if (in instanceof ContextSerializedInput)
		{
			Hashtable context = ((ContextSerializedInput) in).getContext();
			if (context != null)
			{
				BaseLocation location = (BaseLocation) context
						.get(ContextSerializedInput.KEY_BASE_LOCATION);
				if (location != null)
				{
					output.setBaseLocation(location);
				}
				// Put into the context before readExternal so that it is available there while
				// this output's data is being read.
				context.put(ContextSerializedInput.KEY_SIMULATION_OUTPUT,
						output);
			}
		}
		output.readExternal(in);
		in.endClass();
		return output;
	}

	/**
	 * Write out the output.
	 * @param out the <code>SerializationOutput</code> to write on.
	 * @throws IOException
	 */
	public void writeOn(SerializationOutput out) throws IOException
	{
		// This order (start, class name, data, end) matches what readFrom expects: startClass,
		// readClassName, readExternal, endClass.
		out.startClass(this);
		// Writes the runtime class name, which readFrom uses to choose which subclass to
		// instantiate.
		out.writeClassName(); // The real class of this. Might be a subclass
		this.writeExternal(out);
		out.endClass();
	}

	// LICENSEE interface:

	/**
	 * Records the settings of the supplied scenario and configuration.
	 * @param scenario the <code>Scenario</code> being run.
	 * @param config the <code>SimulatorConfiguration</code> used with the scenario.
	 */
	public abstract void beforeStart(Scenario scenario,
			SimulatorConfiguration config);

	/**
	 * Records scenario and configuration settings, along with performance data
	 * measurements.
	 * @param scenario the <code>Scenario</code> being run.
	 * @param config the <code>SimulatorConfiguration</code> used with the scenario.
	 */
	public void afterStop(Scenario scenario, SimulatorConfiguration config)
	{
		// The stop time is stamped first, before raw output is finished, so the time spent
		// finishing it is not counted.
		getDescriptor().setStopTime(System.currentTimeMillis());
		// Raw output must be ended before the cache is filled from it.
		endRawOutput();
		fillRawOutputCache(STR_LOADING_DATA, ""); // No message necessary once
													// loaded.
		getDescriptor().addToDescription(scenario, config);
		// The scenario's status is updated before metrics are added to the description.
		scenario.updateStatus(scenario.determineSuccess());
		getDescriptor().addMetricsToDescription(scenario, config);
	}

	/**
	 * Runs whatever function the underlying output descriptor supports against
	 * this.
	 */
	public void apply()
	{
		this.outputDescriptor.apply(this);
	}

	// Branch interface

	@Override
	public Branch getParentBranch()
	{
		return null; // Is top level.
	}

	// BaseLocation interface

	@Override
	public BaseLocation getBaseLocation()
	{
		BaseLocation theBase = this.baseLocation;
		final String NL_BASE = "base";
		// With no base or no URL, a default under the install root is used. It is built anew on
		// each call and never stored.
		if (theBase == null || theBase.getURL() == null)
		{
			/*
			 * We'll have to guess.
			 */
			theBase = new BaseFile(new File(
					App.getInstallRoot() + File.separator + NL_BASE));
		}
		return theBase;
	}

	/**
	 * Sets base location to the specified one.
	 * @param baseLocation the <code>BaseLocation</code> to set.
	 */
	public void setBaseLocation(BaseLocation baseLocation)
	{
		this.baseLocation = baseLocation;
	}

}
