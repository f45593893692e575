package com.ellelia.simulator.api;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Defines a basic collaboration scenario built with other SimRunnable
 * profiles and utils like randomization.
 * 
 * A typical way of implementing a SimRunnable would be to use
 * a vector of SubProfileRunnable objects to define the order in which they
 * should be run.
 */
public abstract class SimRunnable implements ParasoftExternalizable
{
	/**
	 * This field serves as a context in which a <tt>SimRunnable</tt> exists. The simulator engine is registered
	 * in it when available.
	 */
	protected PrivateContext context;

	/**
	 * readFrom needs this public no-argument constructor to build runnables reflectively.
	 */
	public SimRunnable()
	{
		context = new PrivateContext();
		Simulator simulator = Simulator.instance();
		// Context.put rejects null values, so ENGINE is registered only when a Simulator instance
		// exists. Code reading ENGINE must allow for it being absent.
		if (simulator != null)
			context.put(PrivateContext.ENGINE, simulator);
	}

	/**
	 * Determines if the profile is in a state where it could be run.
	 * Whether there is required data to run or whether the test resources required
	 * to run have been configured correctly.
	 *
	 * @param context The context related to the profile.
	 * @return A PROBLEM message string if the test should not be run, null if it is OK to run.
	 */
	public abstract String canRun(PrivateContext context);

	/**
	 * Run the test case as defined in this profile.
	 *
	 * @param context The context related to the profile.
	 * @return A SimRunnableOutput object or implementor of this interface that does
	 * not return null.
	 * @throws InterruptedException, when thread is interrupted 
	 */
	public abstract SimRunnableOutput run(PrivateContext context) throws InterruptedException;

	/**
	 * Called to determine at test execution time that the test case is done running.
	 * Returns true for profiles that aren't intended to be stopped (e.g. setUp/tearDown profiles).
	 * Tests that are normally only ended by an ending date/time can program exit conditions into their 
	 * run logic then trigger them at run-time here.
	 * 
	 * @return True if be called to stop running.
	 */
	public abstract boolean done();
	
	/**
	 * Creates a copy of itself for spawning simulations.
	 * 
	 * @return a similar object with the same properties. 
	 */
	public abstract SimRunnable prototype(); // pseudo constructor
	
	/**
	 * Use this to pass data to configuration components like function libraries which the runnable or its test cases depend on
	 * that must be available at run time.
	 * @param r The runnable to obtain common data from.
	 */
	public void setCommonData(SimRunnable r)
	{
		// Default implementation--do nothing.
	}
	
	/**
	 * Return true if the runnable can return data to be shared by other runnables.
	 * @return true or false.
	 */
	public boolean isCommonDataProvider()
	{
		// Defaults to false. Override this together with setCommonData when sharing data.
		return false;
	}
	
	/**
	 * Get the context attached to this runnable.
	 */
	public Context getContext()
	{
		// Returns this runnable's own context, not the one passed to canRun or run.
		return this.context;
	}
	
	/**
	 * Called when a simulator event occurs.
	 * 
	 * @param event the simulator event.
	 */
	public abstract void simCallback(SimEvent event);

	/**
	 * Implement this function if the deployable object has files attached to it. 
	 *
	 * @param context The context in which to deploy.
	 */
	public abstract void onDeploy(DeploymentContext context);
	
	/**
	 * Return the properties that will be saved by this test case.
	 *
	 * @return Properties that will be saved to persistence.
	 */
	public Properties getProperties()
	{
		// A new empty Properties is made on each call, so changes to it are not kept unless
		// overridden.
		return new Properties();
	}
	
	/**
	 * Return the snapshot for this <code>SimRunnable</code>.
	 * @return the snapshot associated with this <code>SimRunnable</code>.
	 */
	public SimRunnableSnapshot getSnapshot()
	{
		// A new snapshot is made on each call, starting in STATE_WAITING.
		return new SimRunnableSnapshot();
	}
	
	/**
	 * Called on a <code>SimRunnable</code> with the copy of it that is used remotely, to allow the
	 * synchronization of <code>SimRunnable</code> data between them.
	 * @param local the remotely-used <code>SimRunnable</code> copy
	 */
	public void onRemotePrototype(SimRunnable local)
	{
		
	}

	/**
	 * A table that contains loadtest tuner data.
	 *
	 * @return The table that is keyed by the name of the loadtest.
	 * Each loadtest name is mapped to a property list describing
	 * the tuning parameters of the test.
	 */
	public Hashtable<String, Properties> getTuningData()
	{
		// A new empty table is made on each call.
		return new Hashtable<String, Properties>();
	}

	/**
	 * Obtain a list of the dependencies associated with this runnable.
	 *
	 * @return A list of dependencies associated with this runnable.
	 */
	public List<String> getDependencyDescriptions()
	{
		return new Vector<String>();
	}

	/**
	 * Produces a <tt>SimRunnable</tt> object from the specified serialization input.
	 * @param in specifies the serialization input source such as a stream. 
	 * @return A <tt>SimRunnable</tt> object.
	 * @throws IOException An I/O error occurred while reading or if readExternal or assert threw an IOException.
	 * @throws ClassNotFoundException No found class encountered while reading in.
	 */
	public static SimRunnable readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		SimRunnable s = null;
		in.startClass();
		String className = in.readClassName();
		try
		{
			// Class.forName uses this class's loader. Classes from added component JARs need the
			// overload that takes a ClassLoader.
			s = (SimRunnable) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			// Any failure, including an unknown class name or a class that is not a SimRunnable,
			// becomes an IOException carrying only the message.
			throw new IOException(e.getMessage());
		}
		// readExternal must consume exactly what writeExternal wrote, or endClass reads from the
		// wrong position.
		s.readExternal(in);
		in.endClass();
		return s;
	}

	/**
	 * Produces a <tt>SimRunnable</tt> object from the specified serialization input and the specified ClassLoader.
	 * @param in specifies the serialization input source such as a stream.
	 * @param cl specifies ClassLoader to load the class with.
	 * @return A <tt>SimRunnable</tt> object.
	 * @throws IOException An I/O error occurred while reading or if readExternal or assert threw an IOException.
	 * @throws ClassNotFoundException No found class encountered while reading in.
	 */
	public static SimRunnable readFrom(SerializationInput in, ClassLoader cl) throws IOException, ClassNotFoundException
	{
		SimRunnable s = null;
		in.startClass();
		String className = in.readClassName();
		try
		{
			// cl must not be null. The class is loaded through it instead of this class's loader.
			s = (SimRunnable) cl.loadClass(className).newInstance();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
		s.readExternal(in);
		in.endClass();
		return s;
	}

	/**
	 * Serilizes the <tt>SimRunnable</tt> object to the specified serialization output.
	 * @param out specifies the serialization output such as a stream. 
	 * @throws IOException  An I/O error occurred while writing or if readExternal or assert threw an IOException.
	 */
	public void writeOn(SerializationOutput out) throws IOException
	{
		// The order is class start, class name, fields, class end, and readFrom reads in the same
		// order.
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
}
