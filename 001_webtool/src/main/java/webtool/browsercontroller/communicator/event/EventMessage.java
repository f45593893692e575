/*
 * Parses a raw event message made of header lines, a blank line, and then a payload, and offers
 * typed views of the headers. The headers are split into a map once, in the constructor, and the
 * accessors read from that map. For error details the accessors ask BrowserController to adjust
 * the message and to judge whether its type is fatal.
 */
package webtool.browsercontroller.communicator.event;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import webtool.browsercontroller.BrowserController;

public class EventMessage
{
	private Map<String, String> headers;

	private String payload;

	/**
	 * Example: "EventType: 4\nId: 12\n\n<xml/>" gives the headers EventType=4 and Id=12 and the
	 * payload "<xml/>". Without a blank line no headers are stored and the payload is empty.
	 */
	public EventMessage( String msg )
	{
		String divider = "\n\n";
		int idx = msg.indexOf( divider );
		if( idx > -1 )
		{
			String headerString = msg.substring( 0, idx );
			setHeaders( headerString );
			if( idx + 2 <= msg.length() )
			{
				this.payload = msg.substring( idx + 2 );
			}
		}
		// The payload is never null after construction, even when nothing follows the divider.
		if( payload == null )
		{
			payload = "";
		}
	}

	public int getEventType()
	{
		// Returns -1 when the header is missing or is not a number.
		int ret = -1;
		try
		{
			ret = getIntHeaderValue( "EventType" );
		}
		catch( NumberFormatException e )
		{
		}
		return ret;
	}

	public int getId()
	{
		// Returns 0 when the header is missing or is not a number.
		int ret = 0;
		try
		{
			ret = getIntHeaderValue( "Id" );
		}
		catch( NumberFormatException e )
		{
		}
		return ret;
	}

	/*
	 * Returns the error message header, updated by the BrowserController
	 * according to the message type.
	 *
	 * @return An error message.
	 */
	public String getErrorMessage()
	{
		String message = getHeaderValue( "ErrorMessage" );
		if( message != null )
		{
			message = BrowserController.updateMessage( message, getErrorMessageType() );
		}
		return message;
	}

	public String getPayload()
	{
		return payload;
	}

	public String getHeaderValue( String name )
	{
		if( headers != null )
		{
			return headers.get( name );
		}
		return null;
	}

	private int getIntHeaderValue( String name ) throws NumberFormatException
	{
		String value = getHeaderValue( name );
		if( value == null )
		{
			throw new NumberFormatException();
		}
		return Integer.parseInt( value );
	}

	private void setHeaders( String headerString )
	{
		headers = new HashMap<String, String>();
		StringTokenizer strtok = new StringTokenizer( headerString, "\n" );
		while( strtok.hasMoreTokens() )
		{
			String header = strtok.nextToken().trim();
			if( header != null && header.length() > 0 )
			{
				int idx = header.indexOf( ':' );
				// The line splits at its first colon, so "a:b:c" gives the name "a" and the value
				// "b:c"; a line with no colon is logged and dropped.
				if( idx > -1 && idx < header.length() )
				{
					String name = header.substring( 0, idx ).trim();
					String value = header.substring( idx + 1 ).trim();
					headers.put( name, value );
				}
				else
				{
					Logger.getLogger().warn( "Malformed header!" );
				}
			}
		}

	}

	/**
	 * Unlike getEventType and getId, this throws NumberFormatException when the MessageType header
	 * is missing or not numeric. getErrorIsFatal throws the same way, and so does getErrorMessage
	 * whenever an ErrorMessage header is present.
	 */
	public int getErrorMessageType()
	{
		return getIntHeaderValue( "MessageType" );
	}

	public boolean getErrorIsFatal()
	{
		return BrowserController.getIsMessageFatal( getErrorMessageType() );
	}

	public String getURL()
	{
		return getHeaderValue( "url" );
	}

	/**
	 * Only the header's presence counts; any value, even "false", returns true.
	 */
	public boolean getExtractionFailed()
	{
		if( getHeaderValue( "extractionFailed" ) != null )
		{
			return true;
		}
		return false;
	}
}
