package com.ellelia.stub;

import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Defines a correlation condition for the values of transport headers of the
 * message sent to and returned from the test system.
 * </p>
 * <p>
 * The values in the received message and stored in the test case will be
 * compared and evaluated. The correlation will be successful if the headers of the received
 * and stored messages are equal.
 * </p>
 */
public class HeaderCorrelationCondition extends NameValueCorrelationCondition
{
	private static final String STR_TRANSPORT_CORRELATION = StubConstants.get("transport.correlation");      //$NON-NLS-1$
	private static final String NL_TRANSPORT_CORRELATION2 = "</TransportCorrelation>"; //$NON-NLS-1$
	private static final String NL_TRANSPORT_CORRELATION1 = "<TransportCorrelation"; //$NON-NLS-1$
	
	private static final int VERSION = 2;
	
	/**
	 * Construct a transport correlation expression.
	 */
	public HeaderCorrelationCondition()
	{
		this(null);
	}
	
	/**
	 * Construct a transport correlation expression with a branch as a parent.
	 * @param parent
	 */
	public HeaderCorrelationCondition(Branch parent)
	{
		super(parent);
	}
	
	@Override
	public boolean matches(IMessageCorrelationPayload messageCorrelation, Map<String,String> substitutes)
	{
		// Matches when correlation is disabled or no payload is given.
		boolean ret = true;

		if (getEnableCorrelation() && messageCorrelation != null)
		{
			Map<String,String> headers = messageCorrelation.getHeaders();
			
			if (headers != null)
			{			
				// Every stored pair must find a header with the same name, ignoring case. Only the
				// first such header is compared.
				for(UrlNameValuePair pair : nameValuePairs)
				{
					// header field names are case-insensitive
					String name = pair.getName();
					if (name != null)
						name = name.toLowerCase();
					
					boolean foundHeader = false;
					Iterator<Map.Entry<String, String>> entrySet = headers.entrySet().iterator(); 
					while(entrySet.hasNext()){
						Map.Entry<String, String> entry = entrySet.next();
						if(!StringUtil.equalsIgnoreCase(name, entry.getKey()))
							continue;
						
						foundHeader = true;
						
						String value = entry.getValue();
						// A received value matches if it equals the recorded value, or the
						// recorded value in double quotes: recorded abc matches received "abc". A
						// value mismatch keeps checking the remaining pairs, while a missing
						// header stops at once.
						if(	!StringUtil.equals(value, pair.getValue())) //recorded value is different than current value
						{
							String quotedValue = "\""+pair.getValue()+"\""; //quote recorded value
							if(!StringUtil.equals(value, quotedValue))
								ret = false;
						}
						break;
					}
						
					if(!foundHeader)
					{
						ret = false;
						break;
					}
				}
			}
			else
			{
				ret = nameValuePairs.size() == 0;
			}
		}
	 	
	 	return ret;
	}
	
	@Override
	public final String getName()
	{
		return STR_TRANSPORT_CORRELATION;
	}
	
	@Override
	public void writeExternal(SerializationOutput out) throws IOException
	{
		// The version byte must precede the superclass data, because readExternal reads it first.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}

	@Override
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
	
		// Only versions 1 and 2 are accepted.
		if (version > VERSION || version < 1)
	    {
	      throw new UnsupportedVersion(version);
	    }

		// Version 2 data is exactly the superclass data. Version 1 data uses its own layout, read
		// by readExternalV1withSuper.
		if (version > 1)
		{
			super.readExternal(in);
		}

		switch(version)
		{
		case 1:
			readExternalV1withSuper(in);
			break;
		case 2:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}
	
	@Override
	public void writeXML(Writer out) throws IOException
	{
		// The start tag is written without its closing '>', so the output written next must
		// complete it.
		out.write( NL_TRANSPORT_CORRELATION1 );
		super.writeXML( out );
		out.write( NL_TRANSPORT_CORRELATION2 );
	}
	
	/**
	 * Uses the same label as getSearchFields so field names line up.
	 */
	public static List<String> getSearchFieldNames() {
		List<String> names = new ArrayList<>();
		names.add(StubConstants.get("transport.headers.condition"));
		return names;
	}
	
	@Override
	public List<SearchField> getSearchFields(String displayName)
	{
		return getSearchFields(StubConstants.get("transport.headers.condition"),
				displayName);
	}
}
