package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collection;

/**
 * The base class for raw profile data.
 *
 */
public abstract class RawProfileOutput implements ParasoftExternalizable
{
	/**
	 * Format version. readExternal accepts only this value.
	 */
	private static final int version = 1;

	protected String id;
	/**
	 * Not restored by readFrom. Set it again with setRawInstanceOutput after reading.
	 */
	protected RawInstanceOutput instOutput;


	/**
	 * Get the profile id.
	 *
	 * @return a String.
	 */
	public String getProfileID()
	{
		return id;
	}


	/**
	 * Set the profile id.
	 *
	 * @param id The profile id.
	 */
	public void setProfileID(String id)
	{
		this.id = id;
	}


	/**
	 * Get the associated RawInstanceOutput.
	 *
	 * @return the RawInstanceOutput.
	 */
	public RawInstanceOutput getRawInstanceOutput()
	{
		return instOutput;
	}


	/**
	 * Set the RawInstanceOutput.
	 *
	 * @param instOutput The RawInstanceOutput.
	 */
	public void setRawInstanceOutput(RawInstanceOutput instOutput)
	{
		this.instOutput = instOutput;
	}


	/**
	 * Add the given output to the RawProfileOutput management.
	 *
	 * @param output The SimRunnableOutput.
	 * @param io The RawInstanceOutput.
	 */
	public abstract void add(SimRunnableOutput output, RawInstanceOutput io);


	/**
	 * Get the SimRunnableOutput collection based on the filter.
	 *
	 * @param f The RawOutputFilter.
	 * @return a Collection of SimRunnableOutput.
	 */
	public abstract Collection<SimRunnableOutput> get(RawOutputFilter f);


	/**
	 * Get all the SimRunnableOutput.
	 *
	 * @return a Collection of SimRunnableOutput.
	 */
	public abstract Collection<SimRunnableOutput> getAll();


	/**
	 * Get all SingleOutputs for the instance, filtered by the filter.
	 *
	 * @param f The RawOutputFilter.
	 * @return a Collection of SingleOutput.
	 */
	public abstract Collection<SingleOutput> getSingleOutputs(RawOutputFilter f);


	/**
	 * Get all SingleOutputs for the instance, not filtered.
	 *
	 * @return a Collection of SingleOutput.
	 */
	public abstract Collection<SingleOutput> getAllSingleOutputs();


	/**
	 * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public synchronized void writeExternal(SerializationOutput out) throws IOException
	{
		// Only the version and id are written. instOutput is left out.
		out.writeIntVersion(version);
		out.writeUTF(id, "id");
	}


	/**
	 * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
	 */
	public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int read = in.readIntVersion();

		switch (read)
		{
			case 1:
				break;
			default:
				// Any version other than 1 is rejected before the id is read.
				throw new UnsupportedVersion(read);
		}

		id = in.readUTF("id");
	}


	/**
	 * Read a RawProfileOutput from SerializationInput.
	 *
	 * @param in The SerializationInput.
	 * @return a RawProfileOutput.
	 * @exception IOException if there is a problem during deserialization.
	 * @exception ClassNotFoundException if the class of the serialized object cannot be found.
	 */
	public static RawProfileOutput readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		RawProfileOutput rps = null;

		// Counterpart of writeOn. The class name read here selects the subclass, which needs an
		// accessible no-argument constructor.
		in.startClass();

		String className = in.readClassName();

		try
		{
			Class clazz = Class.forName(className);
			rps = (RawProfileOutput)clazz.newInstance();
		}
		catch (Exception e)
		{
			// Reflection failures, including an unknown class name, are rethrown as IOException
			// with the message only. The original cause is lost.
			throw new IOException(e.getMessage());
		}

		// Read inside startClass/endClass, the same bracket writeOn uses.
		rps.readExternal(in);

		in.endClass();

		return rps;
	}


	/**
	 * Write a RawProfileOutput to a SerializationOutput stream.
	 *
	 * @param out The SerializationOutput.
	 * @exception IOException if there is an error during the write.
	 */
	public void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		// The class name goes before the data so that readFrom can instantiate the right subclass.
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}
}
