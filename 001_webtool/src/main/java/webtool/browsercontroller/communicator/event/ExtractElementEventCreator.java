/*
 * Holds the values of an element-extraction setup as public fields and hands them to a listener as
 * one ExtractionSetupEvent. setLocalData turns windowIndex text into an Integer before passing it
 * to the superclass. fireEvent turns the type text into an int and passes every field to the event
 * constructor.
 */
package webtool.browsercontroller.communicator.event;

import webtool.browsercontroller.ExtractionSetupEvent;
import webtool.browsercontroller.InternalBrowserEventListener;

public class ExtractElementEventCreator extends EventCreator
{
	public String elementName;
	public String expectedValue;
	public String origValue;
	public String propertyName;
	public String type;
	public String id;
	public String validate;
	public String extract;
	public String isolate;
	public String colName;
	public String leftText;
	public String rightText;
	public String windowName;
	public int windowIndex;

	protected void fireEvent( InternalBrowserEventListener listener )
	{
		// A null or non-numeric type gives extraction type 0, and a bad value is logged.
		int extractionType = 0;
		if( this.type != null )
		{
			try
			{
				extractionType = Integer.parseInt( this.type );
			}
			catch( NumberFormatException e )
			{
				Logger.getLogger().warnTrace( e );
			}
		}
		listener.onExtractionSetup( new ExtractionSetupEvent( elementName, expectedValue, origValue, propertyName, id, extractionType, parseBoolean( validate ), parseBoolean( extract ), parseBoolean( isolate ), colName, leftText, rightText, windowName, windowIndex ) );
	}

	protected void setLocalData( String element, Object value )
	{
		// A missing or non-numeric windowIndex falls back to 0.
		if( element.equals( NL_WINDOW_INDEX ) )
		{
			try
			{
				// The value arrives as text but windowIndex is an int field, so it is boxed to an
				// Integer here.
				value = Integer.valueOf( (String)value );
			}
			catch( NumberFormatException e )
			{
				Logger.getLogger().warnTrace( e );
				value = Integer.valueOf( 0 );
			}
		}
		super.setLocalData( element, value );
	}

	private static final String NL_WINDOW_INDEX = "windowIndex";
}
