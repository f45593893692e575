/*
 * Holds an integer transport code, 0 at first, which follows a DefaultCustomTransport returned by
 * getParentDefaultCustomObject() when the inherited useDefault flag is set and otherwise comes
 * from the local field. Serialization writes a version byte, the superclass state and the code.
 */
package webtool.tool;

import com.ellelia.preferences.TransportPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.SOAPConstantsInterface;

public class DefaultCustomTransport extends DefaultCustomObject implements SOAPConstantsInterface, TransportPreferenceProvider {
	// members    *****************************************************************
	private static final int VERSION = 1;

	private static final int DEFAULT_TRANSPORT = 0;

	/**
	 * Protected so subclasses can use it directly; setValue stores any int without checking it.
	 */
	protected int transport = DEFAULT_TRANSPORT;

	// Creation	********************************************************************
	public DefaultCustomTransport() {}

	public DefaultCustomTransport( boolean useDefault_, Branch branch) {
		super( useDefault_, branch);
	}

	// Properties	*******************************************************************
  	public int getValue(){
      // Recursion climbs through consecutive inheriting transports; with no matching parent it
      // drops through to the local field.
      if (useDefault) {
          DefaultCustomObject obj = getParentDefaultCustomObject();
          if (obj instanceof DefaultCustomTransport) 
            return ((DefaultCustomTransport) obj).getValue();
      }
      return transport;
  	}

  	/**
     * @param transport_ The transport to set
     */
    public void setValue(int transport_) {
        transport = transport_;
    }
    
	//  IO	*********************************************************************************************************************************************
	protected void readExternal( SerializationInput si) throws IOException, ClassNotFoundException {
		int version = si.readByteVersion();
		if( version > VERSION || version < VERSION)
			throw new UnsupportedVersion( version);

		super.readExternal( si);

		switch( version) {
		  	case 1:
		  	    // The default passed here is the same one writeExternal uses, so the two must
		  	    // change together.
		  	    transport = si.readInt("transport", DEFAULT_TRANSPORT);
		  	    break;
			default:
			    throw new UnsupportedVersion( version);
		}		// switch()
	}

	protected void writeExternal( SerializationOutput so) throws IOException {
		so.writeByteVersion( VERSION);

		super.writeExternal(so);
		
		so.writeInt(transport, "transport", DEFAULT_TRANSPORT);
	}

}
