/*
 * Holds the message-format part of a custom XML converter extension. readExtensionSpecificFields
 * fills it from the extension element: it requires one messageFormat element and reads an optional
 * default MIME type. It then reads a messageTypes block with a generator class and message types
 * keyed by ID, plus client and responder settings. Every field stays null until the matching
 * element is parsed. The getters expose these values, and getId derives a numeric ID from the
 * class name.
 */
package com.ellelia.extension.message;

import com.ellelia.api.message.ICustomXMLConverter;
import com.ellelia.api.message.ICustomXMLConverterConfiguration;
import com.ellelia.extension.AbstractCustomConfiguration;
import com.ellelia.extension.ExtensionConstants;
import com.ellelia.extension.ExtensionParsingException;
import com.ellelia.util.HashCodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomMessageFormatConfiguration extends AbstractCustomConfiguration
        implements ICustomXMLConverterConfiguration
{
    private String _defaultMimetype;

    private  String _generatorClass = null;

    /**
     * Stays null unless at least one messageType element is found; the getters below treat null as
     * no types.
     */
    private  Map<String,MessageType> _messageTypes = null;

    private String _clientIcon;

    private String _clientDefaultTransport;

    private String _responderIcon;

    public String getDefaultMimetype()
    {
        return _defaultMimetype;
    }

    public String getGeneratorClass()
    {
        return _generatorClass;
    }

	public List<MessageType> getMessageTypes()
    {
        // Returns a fresh list each call, in the unspecified HashMap order; with no types it
        // returns an empty list.
        return _messageTypes != null ? new ArrayList<MessageType>(_messageTypes.values()) : Collections.<MessageType>emptyList();
    }

    public MessageType getMessageType( String key )
    {
        // Null both when no types were parsed and when the key is unknown.
        return _messageTypes != null ? _messageTypes.get( key ) : null;
    }

    public String getClientIcon()
    {
        return _clientIcon;
    }

    public String getClientDefaultTransport()
    {
        return _clientDefaultTransport;
    }

    public String getResponderIcon()
    {
        return _responderIcon;
    }

    public String getChangeAdvisorIcon()
    {
        // The client icon is preferred; the responder icon is used only when the client icon is
        // null, and both may be null.
        String icon = _clientIcon;
        if ( icon == null )
        {
            icon = _responderIcon;
        }
        return icon;
    }

    public int getId()
    {
        // Configurations with the same class name therefore get the same ID.
        return HashCodeUtil.hash( getClassName() );
    }

    ////////////// Extension-specific information /////////////////////////////////////////////

    @Override
    protected String getExtensionInterfaceName()
    {
        return ICustomXMLConverter.class.getName();
    }

    @Override
    protected void readExtensionSpecificFields( Element extension ) throws ExtensionParsingException
    {
        // getElementsByTagName searches all descendants, not just direct children.
        NodeList messageFormatList = extension.getElementsByTagName( NL_MESSAGE_FORMAT );
        if ( messageFormatList.getLength() < 1 )
        {
           throw new ExtensionParsingException( ExtensionConstants.get("required.element", NL_MESSAGE_FORMAT ));
        }
        // Extra messageFormat elements are only warned about; the first in document order is used.
        if ( messageFormatList.getLength() > 1 )
        {
           Logger.getLogger().warn( "Extension should contain only one messageFormat element" );
        }
        Element messageFormat = ( Element ) messageFormatList.item( 0 );
        Element defaultMimetypeElement = getElement( NL_DEFAULT_MIME_TYPE, messageFormat, false );
        if ( defaultMimetypeElement != null )
        {
           _defaultMimetype = getText( defaultMimetypeElement );
        }
        Element messageTypes = getElement( NL_MESSAGE_TYPES, messageFormat, true );
        if ( messageTypes != null )
        {
           // Within the messageTypes element, the generator class is read first and the type list
           // follows.
           _generatorClass = getAttributeValue( NL_GENERATOR_CLASS, messageTypes, true );

           NodeList messageTypeList = messageTypes.getElementsByTagName( NL_MESSAGE_TYPE );
           int numberOfMessageTypes = messageTypeList.getLength();
           if ( numberOfMessageTypes > 0 )
           {
              // Sized to the element count; non-element nodes are skipped and only logged.
              _messageTypes = new HashMap<String,MessageType>( numberOfMessageTypes );
              for ( int i = 0; i < numberOfMessageTypes; i++ )
              {
                 Node node = messageTypeList.item( i );
                 if ( node instanceof Element )
                 {
                    MessageType messageType = new MessageType();
                    messageType.readFrom( ( Element ) node, this );
                    // Types are keyed by their ID, so a later messageType with the same ID
                    // replaces an earlier one.
                    _messageTypes.put( messageType.getID(), messageType );
                 }
                 else
                 {
                    Logger.getLogger().warn( "Element.getElementsByTagName() for the element " + NL_MESSAGE_TYPES + " returned a node that is not an element: " + node );
                 }
              }
           }
        }
        // The client and responder elements are optional in effect: a null element leaves the
        // icons and default transport null.
        Element client = getElement( NL_CLIENT, messageFormat, true );
        if ( client != null )
        {
           _clientIcon = getAttributeValue( NL_ICON, client, true );
           _clientDefaultTransport = getAttributeValue( NL_DEFAULT_TRANSPORT, client, true );
        }
        Element responder = getElement( NL_RESPONDER, messageFormat, true );
        if ( responder != null )
        {
           _responderIcon = getAttributeValue( NL_ICON, responder, true );
        }
    }

    /**
     * Tag and attribute names read by readExtensionSpecificFields.
     */
    private static final String NL_MESSAGE_TYPES    = "messageTypes";

    private static final String NL_CLIENT           = "client";

    private static final String NL_RESPONDER        = "responder";

    private static final String NL_MESSAGE_FORMAT   = "messageFormat";

    private static final String NL_DEFAULT_MIME_TYPE = "defaultMimetype";

    private static final String NL_MESSAGE_TYPE      = "messageType";

    private static final String NL_GENERATOR_CLASS   = "generatorClass";

    private static final String NL_DEFAULT_TRANSPORT = "defaultTransport";

    private static final String NL_ICON              = "icon";

}
