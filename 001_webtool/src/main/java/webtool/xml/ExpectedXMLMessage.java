/*
 * Expected message whose MIME type is XML text, with versioned serialization that still reads the
 * older version-1 layout. Equality requires both objects to be of this class and then defers to
 * the superclass comparison.
 */
package webtool.xml;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.mime.MIMEType;
import webtool.tool.AbstractExpectedMessage;
import webtool.traffic.Message;

public class ExpectedXMLMessage extends AbstractExpectedMessage {
	private static final int VERSION = 2;

	public ExpectedXMLMessage() {
		super();
	}
	public ExpectedXMLMessage(Message xmlMessage) {
		super(xmlMessage);
	}
	public ExpectedXMLMessage(Branch parentBranch) {
		super(parentBranch);
	}
	@Override
	protected MIMEType getMimeType() {
		return MIMEType.TEXT_XML;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof ExpectedXMLMessage))
			return false;
		return super.equals(obj);
	}
	protected void writeExternal(SerializationOutput out)
			throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);	
	}
	protected void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		byte version = in.readByteVersion();
		if(version < 1 || version > VERSION) 
			throw new UnsupportedVersion(version);
		// Version 1 streams hold no superclass data and instead carry a save flag and an optional
		// message, read by the switch below; version 2 streams hold only the superclass state.
		if(version > 1)
			super.readExternal(in);
		switch(version) {
		case 1:
			boolean saveExpectedXML = in.readBoolean("saveExpectedXML");
			setSaveExpectedMessage(saveExpectedXML);
			// The xmlMessage flag is read first, so it is consumed even when saving is off. The
			// message body is read only when both flags are true; otherwise a fresh message is
			// initialised.
			if((in.readBoolean("xmlMessage")) && saveExpectedXML) {
				Message xmlMessage = (Message) Message.readFrom(in, this);
				setMessage(xmlMessage);	
			}
			else {
				initMessage();
			}
		}
	}
}
