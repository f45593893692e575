/*
 * Turns an incoming event payload into a listener call. The public fireEvent parses the XML and
 * stores each element's text, by reflection, in the public field of the same name. Only after a
 * successful parse does it call the subclass's fireEvent, which builds and dispatches the event
 * from those fields. Fields live on the creator instance itself, so a value from one payload
 * remains for a later payload that omits that element.
 */
package webtool.browsercontroller.communicator.event;

import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import webtool.browsercontroller.InternalBrowserEventListener;

public abstract class EventCreator
{
	public final void fireEvent( InternalBrowserEventListener listener, EventMessage msg )
	{
		if( parseData( msg.getPayload() ) )
		{
			fireEvent( listener );
		}
	}

	protected abstract void fireEvent( InternalBrowserEventListener listener );

	/**
	 * Subclasses with int or boolean fields override this to convert the text first, since
	 * Field.set cannot store a String in them.
	 */
	protected void setLocalData( String element, Object value )
	{
		// The root element has no field of its own and is skipped; an element with no matching
		// public field is logged and ignored.
		if( ! element.equals( "xml" ) )
		{
			try
			{
				Field field = this.getClass().getField( element );
				field.set( this, value );
			}
			catch( NoSuchFieldException e )
			{
				Logger.getLogger().warnTrace( e );
			}
			catch( IllegalAccessException e )
			{
				Logger.getLogger().warnTrace( e );
			}
		}
	}

	protected boolean parseData( String data )
	{
		return parseXMLData( data );
	}

	protected boolean parseXMLData( String data )
	{
		boolean success = false;
		ContentHandler handler = new DefaultHandler()
		{
			StringBuffer contents;

			public void startElement( String namespaceURI, String localName, String qName, Attributes atts )
			{
				// Each element start opens an empty buffer, so a child's text replaces whatever
				// the parent had collected; this only touches the root, which is skipped anyway.
				contents = new StringBuffer();
			}

			public void characters( char[] ch, int start, int length )
			{
				for( int i = start; i < start + length; i++ )
				{
					contents.append( ch[i] );
				}
			}

			public void endElement( String namespaceURI, String localName, String qName )
			{
				setLocalData( localName, contents.toString() );
			}
		};

		try
		{
			XMLUtil.parse( new InputSource( new StringReader( data ) ), handler, null );
			// Set only when the whole document parses. On an I/O or SAX error the listener is not
			// called, though fields set before the error keep their new values.
			success = true;
		}
		catch( IOException e )
		{
			Logger.getLogger().warnTrace( e );
		}
		catch( SAXException e )
		{
			Logger.getLogger().warnTrace( e );
		}

		return success;
	}

	protected boolean parseBoolean( String string )
	{
		// Null or any text other than "true" in some letter case gives false.
		return NL_TRUE.equalsIgnoreCase( string );
	}

	private static final String NL_TRUE = "true";
}
