/*
 * Holds the integer MQ message descriptor report setting, which defaults to 0. It is edited with
 * an MDreportConfigurationControl and persisted as a version byte followed by the parent's integer
 * data.
 */
package webtool.messaging.mq;

import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

public class ApplyableMDReportConfiguration extends ApplyableIntConfiguration
{
	public ApplyableMDReportConfiguration()
	{
		// no report options by default
		super(0);
		init(NL_LABEL);
	}
	
	public Component createControl(Branch parentBranch)
	{
		return new MDreportConfigurationControl(this, parentBranch);
	}

	/**
	 * Writes the version first, so that readExternal can check it before delegating to the parent.
	 */
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Rejects any version other than 1 before the parent data is read, so the switch below
		// only reaches its VERSION case.
		if (version > VERSION || version < VERSION)
		{
			throw new UnsupportedVersion(version);
		}

		super.readExternal(in);

		switch (version)
		{
		case VERSION:
			break;

		default:
			throw new UnsupportedVersion(version);
		}
	}
	
	/**
	 * version constant for the serialization of this class
	 */
	private static final int VERSION = 1;

	private static final String NL_LABEL = "MQMD.report";
	
}
