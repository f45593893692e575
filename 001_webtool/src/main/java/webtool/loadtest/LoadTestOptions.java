/*
 * Supplies the load-test simulator options: the QOS metric list is always a new default set built
 * by QOSFactory, and serialization writes only a version number, so no option state is stored.
 */
package webtool.loadtest;

import com.ellelia.simulator.SimOptions;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.qos.QOSFactory;

public class LoadTestOptions extends SimOptions
{
	public Vector getQOSMetrics()
	{
		return getDefaultQOSMetrics();
	}

	public Vector getDefaultQOSMetrics()
	{
		QOSFactory qosFactory = new QOSFactory();
		return qosFactory.createDefaultMetrics();
	}

	private static final int VERSION = 1;

	public void readExternal(SerializationInput in) 
	throws IOException, ClassNotFoundException
	{
		// Only version 1 is accepted; any other number throws UnsupportedVersion.
		int version = in.readIntVersion();
		switch (version)
		{
			case VERSION: break;
			default: throw new UnsupportedVersion(version);
		}
	}

	public void writeExternal(SerializationOutput out) 
	throws IOException
	{
		// The version number for this class
		out.writeIntVersion(VERSION);
	}
}
