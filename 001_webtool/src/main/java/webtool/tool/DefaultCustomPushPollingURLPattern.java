/*
 * Holds a URL pattern string that, when the inherited useDefault flag is set, is looked up on a
 * DefaultCustomPushPollingURLPattern returned by getParentDefaultCustomObject(). The Branch
 * constructor sets that flag, so such instances inherit until it changes. getURLPattern gives the
 * effective value, while getLocalURLPattern exposes only what this object itself holds.
 */
package webtool.tool;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DefaultCustomPushPollingURLPattern extends DefaultCustomObject
{
	private static final int VERSION = 1;
	
	private String urlPattern;
	
	public DefaultCustomPushPollingURLPattern()
	{
		super();
	}
	
	public DefaultCustomPushPollingURLPattern(Branch b)
	{
		super(true, b);
	}

	public String getURLPattern() {
		String ret = null;
		// While inheriting with no matching parent the result is null, and the local field is not
		// consulted.
		if (useDefault) {
			DefaultCustomObject obj = getParentDefaultCustomObject();
			if (obj instanceof DefaultCustomPushPollingURLPattern) {
				ret = ((DefaultCustomPushPollingURLPattern) obj).getURLPattern();
			} 
		} else {
			ret = urlPattern;
		}
		return ret;
	}

	/**
	 * @return the local URL pattern, or null when the default is used
	 */
	public String getLocalURLPattern() {
		// Returns null whenever inheriting, even if a local pattern was set earlier, so callers
		// can tell this object's own value from an inherited one.
		if (useDefault) {
			return null;
		}
		return urlPattern;
	}

	/**
	 * @param urlPattern
	 *            The urlPattern to set.
	 */
	public void setURLPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}	

	// IO    *********************************************************************************************************************************************
	protected void readExternal( SerializationInput si) throws IOException, ClassNotFoundException {
		int version = si.readByteVersion();
    if (version > VERSION || version < VERSION)
      throw new UnsupportedVersion(version);
	  
		super.readExternal(si);

		switch ( version) {
		  case 1:
		  	// Read in the same position writeExternal writes it: after the version byte and the
		  	// superclass state.
		  	urlPattern = FileUtil.readUTF(si, "urlPattern");
		    break;
		  default:
		    throw new UnsupportedVersion(version);
		}		// switch()
	}

	protected void writeExternal( SerializationOutput so) throws IOException {
		so.writeByteVersion(VERSION);

		super.writeExternal(so);
		
		FileUtil.writeUTF(so, urlPattern, "urlPattern");
	}
}
