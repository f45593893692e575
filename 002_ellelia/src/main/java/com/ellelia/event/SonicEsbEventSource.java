package com.ellelia.event;

import com.ellelia.net.NetConstants;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.SonicProvider;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Progress Sonic event source allows you to use Progress Sonic ESB product 
 * as an external interaction service provider for a test case. The source 
 * extends JMS source and thus borrows from its behavior. We recommend that you 
 * consult the {@link JMSEventSource} class.
 *  
 */
public class SonicEsbEventSource extends JMSEventSource {

	private static final int VERSION = 1;

    public static final String NL_LABEL = "Progress Sonic ESB"; //NLS
	private static final String NL_DESC = "Sonic Enterprise Service Bus"; //NLS
	
	/**
	 * Constructs Sonic event source.
	 */
	public SonicEsbEventSource() {
		super();
		// The provider must be assigned before the connection settings are built from it. Both
		// replace what the superclass constructor set.
		_provider 	= new SonicProvider();
		_con 		= new JMSConnectionSettings(_provider);
	}
	
	public void initProvider(ClassLoader cl) throws DetailedMessageException {
		try {
			// Any failure, checked or not, is rethrown with its message in a localized
			// DetailedMessageException.
			_provider.init(cl);
		} catch (Exception e) {
			throw new DetailedMessageException(
								e,
								NetConstants.get("could.not.create.sonic.classpath.compound", 
											new Object[]{e.getMessage()}), //NLS
								null);
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	//////////////////////   ISourceMBean API   //////////////////////////
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * Gets short string describing this source. The label is displayed 
	 * to users in tree-like views.
	 */
	public String getLabel() {
		return NL_LABEL;
	}
	
	/**
	 * Gets a description of the bridge. This is a more detailed
	 * explanation that may include version number, default ports, etc.
	 */
	public String getDescription() {
		return NL_DESC;
	}
	
	//////////////////////////////////////////////////////////////////////
	//////////////////////     Persistence      //////////////////////////
	//////////////////////////////////////////////////////////////////////

	protected void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		// This class's version byte is written before the JMS superclass state, so it is read
		// first.
		int version = in.readByteVersion();

		if (version > VERSION || version < 1)
			throw new UnsupportedVersion(version);
		super.readExternal(in);

		switch (version) {
			case 1:
				// Version 1 stores nothing beyond the superclass state.
				break;
			default:
				// Unreachable while the range check above matches the cases here.
				throw new UnsupportedVersion(version);	// internal error
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
	    out.writeByteVersion(VERSION);
	    super.writeExternal(out);
	}

}
