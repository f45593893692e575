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
 * The base class for raw instance data.
 *
 */
public abstract class RawInstanceOutput implements ParasoftExternalizable
{
	/**
	 * Stream format version. readExternal accepts only this value, so changing it needs a matching
	 * case there.
	 */
	private static final int version = 1;

	protected String id;
	/**
	 * Not written by writeExternal, so an instance built by readFrom carries whatever filter its
	 * constructor set.
	 */
	protected RawOutputFilter filter;


	/**
	 * Get the instance id.
	 *
	 * @return a String
	 */
	public String getInstanceID()
	{
		return id;
	}


	/**
	 * Set the instance id.
	 *
	 * @param id instance id
	 */
	public void setInstanceID(String id)
	{
		this.id = id;
	}


	/**
	 * Get the raw output filter.
	 *
	 * @return RawOutputFilter
	 */
	public RawOutputFilter getFilter()
	{
		return filter;
	}


	/**
	 * Set the raw output filter.
	 *
	 * @param filter RawOutputFilter
	 */
	public void setFilter(RawOutputFilter filter)
	{
		this.filter = filter;
	}


	/**
	 * Add the runnable output, under a given profile id.
	 *
	 * @param out The SimRunnableOutput to be added.
	 * @param profileID The Profile ID.
	 */
	public abstract void add(SimRunnableOutput out, String profileID);


	/**
	 * Remove the runnable output.
	 *
	 * @param out The SimRunnableOutput to be removed.
	 * @return true if the output was found and removed.
	 */
	public abstract boolean remove(SimRunnableOutput out);


	/**
	 * Get the output, filtering applied.
	 *
	 * @param f The RawOutputFilter.
	 * @return a Collection.
	 */
	public abstract Collection<SimRunnableOutput> get(RawOutputFilter f);


	/**
	 * Get all runnable output, for this particular instance.
	 *
	 * @return a Collection.
	 */
	public abstract Collection<SimRunnableOutput> getAll();


	/**
	 * Get the SingleOutputs, filtered out by the instance id and the filter.
	 *
	 * @param f The RawOutputFilter.
	 * @return a Collection.
	 */
	public abstract Collection<SingleOutput> getSingleOutputs(RawOutputFilter f);


	/**
	 * Get the SingleOutputs from all profiles, filtered by the instance id and not the filter.
	 *
	 * @return a Collection.
	 */
	public abstract Collection<SingleOutput> getAllSingleOutputs();


	/**
	 * Get all profile raw data.
	 *
	 * @return a Collection.
	 */
	public abstract Collection<RawProfileOutput> getProfileOutputs();


	/**
	 * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public synchronized void writeExternal(SerializationOutput out) throws IOException
	{
		// The version goes first so readExternal can reject an unknown format before reading any
		// field.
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
	 * Read a RawInstanceOutput from SerializationInput.
	 *
	 * @param in SerializationInput stream.
	 * @return a RawInstanceOutput.
	 * @exception IOException if there is a problem during deserialization.
	 * @exception ClassNotFoundException if the class of the serialized object cannot be found.
	 */
	public static RawInstanceOutput readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		RawInstanceOutput rps = null;

		// Counterpart of writeOn. The class name read here selects the subclass, which needs an
		// accessible no-argument constructor.
		in.startClass();

		String className = in.readClassName();

		try
		{
			Class clazz = Class.forName(className);
			rps = (RawInstanceOutput)clazz.newInstance();
		}
		catch (Exception e)
		{
			// Any reflection failure, including an unknown class name, is rethrown as IOException
			// carrying only the message. The original cause is dropped.
			throw new IOException(e.getMessage());
		}

		// The subclass data is read inside the startClass/endClass bracket, the same one writeOn
		// uses.
		rps.readExternal(in);

		in.endClass();

		return rps;
	}


	/**
	 * Write a RawInstanceOutput to a SerializationOutput stream.
	 *
	 * @param out The SerializationOutput.
	 * @exception IOException if there is an error during the write.
	 */
	public void writeOn(SerializationOutput out) throws IOException
	{
		// The class name must precede the data, because readFrom reads it first to choose the
		// subclass.
		out.startClass(this);
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}
}
