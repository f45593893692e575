/*
 * Holds an endpoint string that, when the inherited useDefault flag is set, is taken from a
 * DefaultCustomEndpoint returned by getParentDefaultCustomObject() instead of the local field. The
 * Branch constructor always turns that flag on, so such an instance inherits until the flag is
 * changed elsewhere. isReady follows the same lookup and reports whether the resolved endpoint has
 * content.
 */
package webtool.tool;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DefaultCustomEndpoint extends DefaultCustomObject {
	// members	*****************************************************************
	private static final int VERSION = 1;
	
	private String endpoint;

	// Creation ********************************************************************
	public DefaultCustomEndpoint() {}

	public DefaultCustomEndpoint(Branch b) {
		super(true, b);
	}

	// Properties *******************************************************************

	public String getEndpoint() {
		String ret = null;
		// With useDefault set and no matching parent the result is null; the local field is not
		// used as a fallback.
		if (useDefault) {
			DefaultCustomObject obj = getParentDefaultCustomObject();
			if (obj instanceof DefaultCustomEndpoint) {
				ret = ((DefaultCustomEndpoint) obj).getEndpoint();
			}
		} else {
			ret = endpoint;
		}
		return ret;
	}

	/**
	 * @param anEndpoint
	 *            The endpoint to set.
	 */
	public void setEndpoint(String anEndpoint) {
		endpoint = anEndpoint;
	}
	
	public boolean isReady() {
		boolean ret = false;
		if (useDefault) {
			DefaultCustomObject obj = getParentDefaultCustomObject();
			if (obj instanceof DefaultCustomEndpoint) {
				ret = ((DefaultCustomEndpoint) obj).isReady();
			}
		} else {
			// Ready only when the locally stored endpoint has content as judged by
			// StringUtil.hasContent; when inheriting, the parent answers instead.
			ret = StringUtil.hasContent(endpoint);
		}
		return ret;
	}	

	// IO *******************************************************************************

	protected void readExternal(SerializationInput si) throws IOException,
			ClassNotFoundException {
		int version = si.readByteVersion();
		if (version > VERSION || version < VERSION)
			throw new UnsupportedVersion(version);

		super.readExternal(si);

		switch (version) {
		case 1:
			// The read order mirrors writeExternal: version byte, superclass state, then the
			// endpoint.
			endpoint = FileUtil.readUTF(si, "endpoint");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	protected void writeExternal(SerializationOutput so)
			throws IOException {
		so.writeByteVersion(VERSION);

		super.writeExternal(so);

		FileUtil.writeUTF(so, endpoint, "endpoint");
	}

}
