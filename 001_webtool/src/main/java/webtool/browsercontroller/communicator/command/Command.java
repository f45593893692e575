/*
 * Turns a browser command into message parts: a header list and a payload. Each instance takes a
 * command type, a target window name and index, and a sequence id from a counter shared by every
 * subclass. getHeaders gives the type and id as "Name: value" lines. Subclasses write
 * createPayload, and may call createXMLPayload, which reads the public fields by reflection and
 * writes each one under an "xml" root.
 */
package webtool.browsercontroller.communicator.command;

import com.ellelia.xml.XMLUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import webtool.browsercontroller.WindowIdentifier;

public abstract class Command
{
	/**
	 * Static and shared by all Command subclasses, so ids are unique across command kinds.
	 */
	private static int COUNT = 0;

	private int type;
	private int id;
	public String windowName;
	public String windowIndex;

	public Command( int type )
	{
		this( type, WindowIdentifier.createDefault() );
	}

	public Command( int type, WindowIdentifier windowIdentifier )
	{
		this.type = type;
		// A null identifier is treated like the one-argument constructor's default window.
		if( windowIdentifier == null )
		{
			windowIdentifier = WindowIdentifier.createDefault();
		}
		this.windowName = windowIdentifier.getWindowName();
		// The index is kept as text because every public field is read back as a String in
		// getXMLData.
		this.windowIndex = String.valueOf( windowIdentifier.getWindowIndex() );

		// Pre-increment means the first command gets id 1.
		this.id = ++COUNT;
	}

	public final int getId()
	{
		return id;
	}

	public final List<String> getHeaders()
	{
		Vector<String> headers = new Vector<String>();
		headers.add( createHeader( "CommandType", String.valueOf( type ) ) );
		headers.add( createHeader( "Id", String.valueOf( id ) ) );
		return headers;
	}

	/**
	 * For example, createHeader("Id", "7") gives "Id: 7".
	 */
	protected static final String createHeader( String name, String value )
	{
		return new StringBuilder( String.valueOf( name ) ).append( ": " ).append( value ).toString();
	}

	public abstract String createPayload();

	/* Serializes all public String fields as child elements of an "xml" root. */
	protected String createXMLPayload()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware( true );
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();

			Element root = doc.createElement( "xml" );
			doc.appendChild( root );

			Map<String, String> data = getXMLData();
			// The HashMap gives no fixed order, so the order of child elements may vary.
			for( Map.Entry<String, String> dataValue : data.entrySet() )
			{
				Element child = doc.createElement( dataValue.getKey() );
				Text text = doc.createTextNode( cleanValue( dataValue.getValue() ) );
				child.appendChild( text );
				root.appendChild( child );
			}
			return XMLUtil.serialize( doc, false, true );
		}
		catch( ParserConfigurationException e )
		{
			Logger.getLogger().warnTrace( e );
		}

		// The payload is null only when no DocumentBuilder could be configured.
		return null;
	}

	private Map<String, String> getXMLData()
	{
		Map<String, String> data = new HashMap<String, String>();

		Class<?> cls = this.getClass();
		// getFields also returns inherited public fields, so windowName and windowIndex are always
		// part of the payload.
		Field fields[] = cls.getFields();

		for( int i = 0; i < fields.length; i++ )
		{
			try
			{
				data.put( fields[i].getName(), (String)fields[i].get( this ) );
			}
			catch( IllegalAccessException e )
			{
				Logger.getLogger().warnTrace( e );
			}
		}

		return data;
	}

	/**
	 * Removes consecutive new line characters from the input string.
	 * @param value the string to remove consecutive new line characters.
	 * @return a cleaned up version of the input string.
	 */
	private String cleanValue( String value )
	{
		String ret = null;
		if( value != null )
		{
			StringBuffer buf = new StringBuffer( value );
			// The loop starts at 1 because it compares each character with the one before it.
			// After a deletion, i is stepped back so the same index is checked again. For example,
			// "a\n\n\nb" becomes "a\nb".
			for( int i = 1; i < buf.length(); i++ )
			{
				if( buf.charAt( i ) == '\n' && buf.charAt( i - 1 ) == '\n' )
				{
					buf.deleteCharAt( i );
					i--;
				}
			}
			ret = buf.toString();
		}
		return ret;
	}
}
