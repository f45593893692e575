/*
 * Splits the character stream into packets at each "MIME-Version:" header after the first, so
 * concatenated MIME messages become one packet per message, numbered by packet count.
 */
package webtool.packet;

import com.ellelia.util.AppFeatureProvider;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;

public class MIMEPacketizingStream extends CharPacketizingStream {
	private static final String STR_PACKETIZE_BY_MIME = WebtoolConstants.get("packetize.by.mime.packets");
	
	private final static String NL_MIME_VERSION = "MIME-Version:";
	
	private StringBuffer buffer;
	private char currChar;
	
	private String carryOver=null;
	private boolean hasFirstMIMEHeader=false;
	
	private static final String nlMIMEVersion = NL_MIME_VERSION;
	private static final int versionLength = nlMIMEVersion.length();
public MIMEPacketizingStream()
{
	super(STR_PACKETIZE_BY_MIME);
	
	buffer = new StringBuffer();
}
protected void add(char c) throws IOException
{
	currChar = c;
	this.buffer.append(c);
}
/**
 * The buffer tail is compared with the 13-character header only when the latest char is ':'. The
 * first match only sets the flag. A later match moves the header into carryOver and ends the
 * packet; e.g. a 113-char buffer ending in the header keeps its first 100 chars.
 */
protected boolean isPacketComplete()
{
	boolean ret=false;
	
	int index = buffer.length() - versionLength;
	
	if (index >= 0  && currChar==':')
	{
		if (buffer.substring(index).equalsIgnoreCase(nlMIMEVersion))
		{
			if (hasFirstMIMEHeader)
			{
				carryOver = buffer.substring(index);
				buffer.setLength(index);
				ret=true;
			}
			else
			{
				hasFirstMIMEHeader=true;
			}
		}
	}
	
	return (ret);
}
protected CharPacket getPacket()
{
	MIMEManager mimeManager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
	CharPacketImpl ret = new CharPacketImpl(buffer.toString(),
											mimeManager.getType(getMimeTypeName()),
											WebtoolConstants.get("mime.packet.compound",Integer.toString(getPacketNumber())));
	return (ret);
}
/**
 * Runs only after isPacketComplete returned true, which set carryOver, so the next packet starts
 * with that header text.
 */
protected final void reset()
{
	super.reset();
	buffer = new StringBuffer(carryOver);
}
}
