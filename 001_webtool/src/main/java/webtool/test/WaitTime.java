/*
 * Holds a request wait time, a UI wait time and a flag for inheriting settings, and serializes
 * them. writeOn wraps writeExternal in a class frame that holds a version byte and the class name.
 * readFrom reads that frame in the same order, creates the named class with its no-arg constructor
 * and lets readExternal fill it in. Both version checks, for the frame and for the field block,
 * accept only version 1. createControl passes the current values to a WaitTimeControl, and getKey
 * returns the fixed name "Wait Time".
 */
package webtool.test;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class WaitTime implements ApplyableConfiguration, ParasoftExternalizable
{
	private final static int VERSION = 1;

	/**
	 * These static values are copied into each new instance at construction, and also serve as the
	 * default argument for each field in readExternal and writeExternal.
	 */
	public static int DEFAULT_REQUEST_WAIT_TIME = 4000;
	public static int DEFAULT_UI_WAIT_TIME = 100;
	private int requestWaitTime = DEFAULT_REQUEST_WAIT_TIME;
	private int uiWaitTime = DEFAULT_UI_WAIT_TIME;
	private boolean inheritingSettings = true;

	public int getRequestWaitTime()
	{
		return requestWaitTime;
	}

	public void setRequestWaitTime(int requestWaitTime)
	{
		this.requestWaitTime = requestWaitTime;
	}

	public int getUIWaitTime()
	{
		return uiWaitTime;
	}

	public void setUIWaitTime(int uiWaitTime)
	{
		this.uiWaitTime = uiWaitTime;
	}

	@Override
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		byte version = in.readByteVersion();
		if (version < 1|| version > VERSION) throw new UnsupportedVersion(version);
		switch(version)
		{
			case VERSION:
				// The fields are read in the same order writeExternal writes them, and each read
				// passes the same default value that the matching write passes.
				inheritingSettings = in.readBoolean("inheritingSettings", true);
				requestWaitTime = in.readInt("requestWaitTime", DEFAULT_REQUEST_WAIT_TIME);
				uiWaitTime = in.readInt("uiWaitTime", DEFAULT_UI_WAIT_TIME);
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
		out.writeBoolean(inheritingSettings, "inheritingSettings", true);
		out.writeInt(requestWaitTime, "requestWaitTime", DEFAULT_REQUEST_WAIT_TIME);
		out.writeInt(uiWaitTime, "uiWaitTime", DEFAULT_UI_WAIT_TIME);
	}

	/**
	 * Default read externalizable.
	 */
	public static WaitTime readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		in.startClass();
		// This is the frame's version byte written by writeOn, and readExternal reads a second
		// version byte of its own afterwards.
		int v = in.readByteVersion();
		if (v != VERSION) throw new UnsupportedVersion(v);
		String className = in.readClassName();
		WaitTime delay;
		try
		{
			// The class name read from the stream decides what is instantiated, so that class
			// needs an accessible no-arg constructor and must be WaitTime or a subclass for the
			// cast to succeed.
			delay = (WaitTime) (Class.forName(className).newInstance());
		} catch (InstantiationException e)
		{
			throw new IOException(e);
		} catch (IllegalAccessException e)
		{
			throw new IOException(e);
		}

		delay.readExternal(in);
		in.endClass();
		return delay;
	}



	/**
	 * Default write externalizable.
	 */
	public final void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		out.writeByteVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}



	public String getName()
	{
		String NL_WAIT_TIME = "Wait Time";
		return NL_WAIT_TIME;
	}

	@Override
	public Object getKey()
	{
		return getName();
	}

	@Override
	public Vector<ApplyableConfiguration> getApplyableConfigurations()
	{
		return null;
	}

	public Component createControl(Branch parent)
	{
		return new WaitTimeControl(this, requestWaitTime, uiWaitTime, false);
	}

	public boolean isInheritingSettings()
	{
		return inheritingSettings;
	}

	public void setInheritingSettings(boolean inheritingSettings)
	{
		this.inheritingSettings = inheritingSettings;
	}

	public List<ParasoftExternalizable> getExternalizables()
	{
		// Builds a new list on each call, holding only this object.
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		list.add(this);
		return list;
	}
}
