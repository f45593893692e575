/*
 * Decides which simulator outputs are recorded for the detailed report by reading the record flags
 * of the configuration it holds. It also maps report column labels to numeric codes, so a caller
 * goes from a label through getTypeNumeric to getValue to pull that number out of one hit. It
 * serializes its version, then superclass state, then its configuration.
 */
package webtool.loadtest.sim;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.raw.RawOutputConfiguration;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;

public class DetailedReportFilter extends RawOutputFilter
{
	/**
	 * Version 2 appends the configuration after the superclass data; version 1 streams are still
	 * read and leave config as it was.
	 */
	private final static int version = 2;
	
	// static strings
	public final static String EXE_TIME = WebtoolConstants.get("execution.time.ms"); //$NON-NLS-1$
	public final static String REQUEST_SIZE = WebtoolConstants.get("request.size.bytes"); //$NON-NLS-1$
	public final static String RESPONSE_SIZE = WebtoolConstants.get("response.size.bytes"); //$NON-NLS-1$
	public final static String START_TIME = WebtoolConstants.get("start.time.ms"); //$NON-NLS-1$
	public final static String INTER_INVOCATION_TIME = WebtoolConstants.get("inter.invocation.time.ms"); //$NON-NLS-1$
	
	// numeric values corresponding to above strings
	public final static int NUM_EXE_TIME = 0;
	public final static int NUM_REQUEST_SIZE = 1;
	public final static int NUM_RESPONSE_SIZE = 2;
	public final static int NUM_START_TIME = 3;
	public final static int NUM_INTER_INVOCATION_TIME = 4;

	protected DetailedReportConfiguration config;
	

	/**
	 * Leaves config null until readExternal reads a version 2 stream, and the accept methods read
	 * config, so it must be set before filtering.
	 */
	public DetailedReportFilter() 
	{
		
	}
		
	public DetailedReportFilter(DetailedReportConfiguration config)
	{
		this.config = config;
	}
	
	/**
	 * Whole runnable outputs are recorded as the configuration's runnable-output record flag says;
	 * instance and profile IDs play no part.
	 */
	public boolean accept(SimRunnableOutput output, String instanceID, String profileID)
	{
		return config.getRunnableOutputConfig().getRecord();
	}
	
	public boolean accept(SingleOutput output, String instanceID, String profileID)
	{	
		// Single hits are accepted only when the configuration records individual hits.
		boolean accept = false;
		
		if(config.getRecordIndividualHits())	// if recordAllHits, then accept everything
			accept = true;
					
		return accept;
	}
	
	/**
	 * No filtering by instance, profile or output ID happens here; every ID passes.
	 */
	public boolean acceptInstanceID(String instanceID)
	{
		return true;
	}

	public boolean acceptProfileID(String profileID)
	{
		return true;
	}

	public boolean acceptOutputID(String testID)
	{
		return true;
	}	
	
	//-------------------------------------------------------------------
	// Externalizable/Serializable
	//-------------------------------------------------------------------
	
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeIntVersion(version);
		super.writeExternal(out);

		// version 2 setting
		config.writeOn(out);
	}

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readIntVersion();
		super.readExternal(in);
		
		switch (version)
		{
			case(1):
				break;
			case(2): 
				// version 2 setting
				config = (DetailedReportConfiguration) RawOutputConfiguration.readFrom(in);
				break;
			default:
				throw new UnsupportedVersion(version);
		}		
	}	
	
	/**
	 * Exact, case-sensitive match: the execution-time label gives 0, and any other string, even
	 * one differing only in case, gives -1.
	 */
	public int getTypeNumeric(String param)
	{	
		int num = -1;
		
		if(param.equals(EXE_TIME))
			num = NUM_EXE_TIME;
		else if(param.equals(REQUEST_SIZE))
			num = NUM_REQUEST_SIZE;
		else if(param.equals(RESPONSE_SIZE))
			num = NUM_RESPONSE_SIZE;
		else if(param.equals(START_TIME))
			num = NUM_START_TIME;
		else if(param.equals(INTER_INVOCATION_TIME))
			num = NUM_INTER_INVOCATION_TIME;
			
		return num;
	}
	
	/**
	 * Unknown codes such as -1 give 0, as do request and response sizes for a hit that is not a
	 * LoadTestSingleOutput, so 0 can mean no data as well as a real zero.
	 */
	public long getValue(SingleOutput so, int type)
	{
		long value = 0;
		
		switch(type)
		{
		case NUM_EXE_TIME:
			value = so.getExeTime();
			break;
		// Request size is bytes sent (getBytesOut); response size below is bytes received
		// (getBytesIn).
		case NUM_REQUEST_SIZE:
			if(so instanceof LoadTestSingleOutput)
				value = ((LoadTestSingleOutput) so).getBytesOut();
			break;
		case NUM_RESPONSE_SIZE:
			if(so instanceof LoadTestSingleOutput)
				value = ((LoadTestSingleOutput) so).getBytesIn();
			break;
		case NUM_START_TIME:
			value = so.getStartTime();
			break;
		case NUM_INTER_INVOCATION_TIME:
			value = so.getInterInvocationTime();
			break;
		default:
			break;
		}
		
		return value;
	}
}
