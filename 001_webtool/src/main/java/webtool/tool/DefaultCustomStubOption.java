/*
 * Holds one stub on/off flag on top of the DefaultCustomObject state and streams it as a version
 * byte, the parent's fields, then the flag. readExternal must consume these in the same order.
 */
package webtool.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DefaultCustomStubOption extends DefaultCustomObject {
	// members	*****************************************************************
	private static final int VERSION = 1;
  
  /**
   * Set to true by both constructors; within this class only readExternal overwrites it.
   */
  private boolean enableStub;

	// Creation ********************************************************************
	public DefaultCustomStubOption() {
		super();
    enableStub = true;
	}

	public DefaultCustomStubOption(boolean useDefault, Branch b) {
		super(useDefault, b);
    enableStub = true;
  }

	// IO *******************************************************************************
	protected void writeExternal( SerializationOutput so) throws IOException {
		so.writeByteVersion(VERSION);
		super.writeExternal(so);
		so.writeBoolean(enableStub, "enableStub");
	}

	protected void readExternal( SerializationInput si) throws IOException, ClassNotFoundException {

		int version = si.readByteVersion();
		// Any version byte other than 1 is rejected before the parent reads, so a mismatched
		// stream fails before anything is loaded.
		if (version > VERSION || version < VERSION)
			throw new UnsupportedVersion(version);

		super.readExternal(si);

		switch ( version) {
		  case 1:
    		enableStub = si.readBoolean("enableStub");
        break;
		  default:
  		  throw new UnsupportedVersion(version);
		}
	}

}
