package com.ellelia.simulator.api;

import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * The <tt>SimRunnableSnapshot</tt> object stores the snapshot for <tt>SimRunnable</tt> object.
 *
 * @see SimRunnable
 */
public class SimRunnableSnapshot implements ParasoftExternalizable
{
	/**
	 * The current format version, written by writeExternal. Version 1 carried no state.
	 */
	private static final int version = 2;
	
	/**
	 * Looked up once when the class loads. The same text is the default for both readUTF and
	 * writeUTF, so both sides must use it.
	 */
	private static final String STR_WAITING = ResourceBundleManager.getString("waiting");

	/**
	 * This state indicates that the runnable is waiting to start.
	 */
	public static final String STATE_WAITING = STR_WAITING;

	/**
	 * State field stores current state for <tt>SimRunnable</tt>.
	 */
	protected String state = STATE_WAITING;

	/**
	 * Construct the <code>SimRunnableSnapshot</code> object.
	 */
	public SimRunnableSnapshot()
	{
		super();
	}

	/**
	 * Construct the <code>SimRunnableSnapshot</code> object using existing snapshot object.
	 * @param snapshot the existing snapshot object
	 */
	public SimRunnableSnapshot(SimRunnableSnapshot snapshot)
	{
		super();
		// Copies only the state string. The snapshot passed in must not be null.
		this.state = snapshot.getState();
	}

	/**
	 * Sets the current state for <tt>SimRunnable</tt>.
	 * @param state The state for <tt>SimRunnable</tt>.
	 */
	public void setState(String state)
	{
		this.state = state;
	}
	
	/**
	 * Gets the current state for <tt>SimRunnable</tt>.
	 * @return the current state for <tt>SimRunnable</tt>.
	 */
	public String getState()
	{
		return this.state;
	}

	/**
	 * Implementation of ParasoftExternalizable.
	 * @param in The input source.
	 * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
	 */
	public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int ver = in.readIntVersion();
		switch (ver)
		{
		case 1:
			// Version 1 stored no state, so the current state is kept unchanged.
			return;
		case 2:
			// Falls back to STATE_WAITING when the state is absent, matching the default given to
			// writeUTF.
			this.state = in.readUTF("state", STATE_WAITING);
			break;
		default:
			throw new UnsupportedVersion(ver);
		}
	}

	/**
	 * Implementation of ParasoftExternalizable.
	 * @param out The output destination.
	 * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public synchronized void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeIntVersion(version);
		out.writeUTF(this.state, "state", STATE_WAITING);
	}

	/**
	 * Deserializes the XML contents of the object inside <tt>SimRunnableSnapshot</tt> from <tt>SerializationInput</tt> 
	 * given.
	 * 
	 * @param in The serialized representation of the object
	 * @return the deserialized <tt>SimRunnableSnapShot</tt> object
	 * @throws IOException An I/O error occurred while reading or if writeExternal or assert threw an IOException.
	 * @throws ClassNotFoundException No found class encountered while reading in.
	 */
	public static SimRunnableSnapshot readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		SimRunnableSnapshot snapshot = null;
		in.startClass();
		String className = in.readClassName();
		try
		{
			// Needs the public no-argument constructor. Any failure becomes an IOException
			// carrying only the message.
			snapshot = (SimRunnableSnapshot) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
		snapshot.readExternal(in);
		in.endClass();
		return snapshot;
	}

	/**
	 * Serializes the XML contents of the object inside <tt>SimRunnabeSnapshot</tt> to <tt>SerializationOutput</tt>.
	 * 
	 * @param out the XML representation of the object
	 * @throws IOException
	 */
	public void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

}
