/*
 * Raw-output configuration whose filter is a DetailedReportFilter bound back to it. Its serialized
 * form puts its own format version before the superclass data.
 */
package webtool.loadtest.sim;

import com.ellelia.simulator.output.raw.RawOutputConfiguration;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DetailedReportConfiguration extends RawOutputConfiguration
{
	private final static int version = 1;

	
	public DetailedReportConfiguration()
	{
		super();	
	}
	
	
	//------------------------------------------------------------------
	// methods
	//------------------------------------------------------------------		

	public RawOutputFilter getFilter()
	{
		// A new filter on each call, holding this configuration, so record-flag changes made later
		// are seen by filters already handed out.
		return new DetailedReportFilter(this);
	}
	
	
	//-------------------------------------------------------------------
	// Externalizable/Serializable
	//-------------------------------------------------------------------
	
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeIntVersion(version);
		super.writeExternal(out);
	}

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		// The version is read first but checked only after the superclass fields are read, so an
		// unknown version fails after that data has been consumed.
		int version = in.readIntVersion();
		super.readExternal(in);
		
		switch (version)
		{
			case(1):
			{
				break;
			}
			default:
				throw new UnsupportedVersion(version);
		}
	}		
}
