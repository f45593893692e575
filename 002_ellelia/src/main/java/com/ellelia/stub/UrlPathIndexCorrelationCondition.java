/*
 * Matches an HTTP request by comparing segments of its request URI with name/value pairs whose
 * names are zero-based indexes into the segment list from UrlPathIndexUtil. The condition starts
 * disabled. While it is disabled, or when the payload is not HTTP or has a null URI, it matches
 * everything. Its XML and serialized forms wrap the inherited name/value data with this class's
 * own element and version byte.
 */
package com.ellelia.stub;

import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrlPathIndexCorrelationCondition extends NameValueCorrelationCondition{
	private static final int VERSION = 1;

	private static final String NL_URLPARAMS_CORRELATION1 = "<UrlPathIndexCorrelation"; //$NON-NLS-1$
	private static final String NL_URLPARAMS_CORRELATION2 = "</UrlPathIndexCorrelation>"; //$NON-NLS-1$

	public UrlPathIndexCorrelationCondition(){
		this(null);
	}
	
	public UrlPathIndexCorrelationCondition(Branch parent) {
		super(parent);
		// New conditions take no part in matching until enabled, so until then matches returns
		// true for them.
		setEnableCorrelation(false);
	}

	@Override
	public boolean matches(IMessageCorrelationPayload messageCorrelation, Map<String, String> substitutes) {
			
		boolean ret = true;

		if (getEnableCorrelation() && (messageCorrelation instanceof IHTTPMessageCorrelationPayload)) {
			
			String requestURI = ((IHTTPMessageCorrelationPayload)messageCorrelation).getRequestURI();
			if (requestURI != null) {
				List<String> paths = UrlPathIndexUtil.getResourcePathParameterCollection(requestURI);
				for (UrlNameValuePair pair : nameValuePairs){
					String indexStr = pair.getName();
					try{
						int index = Integer.parseInt(indexStr);
						// Example: with segments [orders, 42], pair (1, 42) compares 42 to 42 and
						// keeps ret true. Pair (2, 42) fails the size check and forces false, and
						// negative indexes land in the else branch as well. Once ret is false, no
						// later pair can set it back to true.
						if( index >= 0 && index < paths.size()){
							String path = paths.get(index);
							if(path != null){
								String value = pair.getValue();
								// A null expected value matches only an empty segment, and a null
								// segment is skipped, which leaves ret unchanged.
								if(value == null) value = "";
								ret &= path.equals(value);
							}
						}
						else{
							Logger.getLogger().error("Index provided is too large");
							ret = false;
						}
					}
					catch(NumberFormatException e){
						Logger.getLogger().error("Could not parse index as an integer!");
						ret = false;
					}
				}
			}
		}
		return ret;		
	}

	@Override
	public String getName() {
		 return StubConstants.get("url.path.index"); //$NON-NLS-1$
	}

	@Override
	public void writeXML(Writer out) throws IOException {
		
		out.write(NL_URLPARAMS_CORRELATION1);
		super.writeXML(out);
		out.write(NL_URLPARAMS_CORRELATION2);
	}

	@Override
	public void writeExternal(SerializationOutput out) throws IOException {

		// The version byte comes before the parent's data, the same order readExternal uses: it
		// reads the byte first and rejects anything outside 1..VERSION.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
	}
	
	@Override
	public void readExternal(SerializationInput in) throws IOException,
			ClassNotFoundException {

		int version = in.readByteVersion();
		if (version <= VERSION && version >= 1) {

			super.readExternal(in);
			
			switch (version) {				
			case 1:
				break;
			default:
				throw new UnsupportedVersion(version);
			}
		}else{
			throw new UnsupportedVersion(version);
		}
	}
	
	public static List<String> getSearchFieldNames () {
		List<String> names = new ArrayList <String> ();
		names.add(StubConstants.get("url.path.condition"));	
		return names;
	}
	
	@Override
	public List<SearchField> getSearchFields(String displayName){
		return getSearchFields(StubConstants.get("url.path.condition"), displayName );	
	}
}
