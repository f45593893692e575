/*
 * Wraps a JMS message and keeps its object payload. When the provider is a
 * WebSphereDefaultProvider, its handler turns that payload into XML, raw content, a timestamp, a
 * label, a source and a target. Each getter falls back to the JMSEvent value when there is no
 * handler or the handler gives nothing usable. toXML caches the payload XML on first use and nests
 * it, with any raw content, inside an event element.
 */
package com.ellelia.event;

import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.net.jms.WebSphereCEIHandler;
import com.ellelia.net.jms.WebSphereDefaultProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class WebSphereCEIEvent extends JMSEvent
{
    /**
     * Null unless the provider is a WebSphereDefaultProvider; every override checks it before use.
     */
    private WebSphereCEIHandler handler = null;
    /**
     * Stays null when the message is not an ObjectMessage or when reading its object fails.
     */
    private Serializable cbe;
    /**
     * Cache filled by the first toXML call and reused after that.
     */
    private String eventXML;

    public WebSphereCEIEvent(Message msg, JMSProvider provider)
    {
        super(msg, provider);
        if( provider instanceof WebSphereDefaultProvider )
        {
            WebSphereDefaultProvider wasProv = (WebSphereDefaultProvider)provider;
            this.handler = wasProv.getHandler();
        }

        if ( msg instanceof ObjectMessage )
        {
            ObjectMessage objMsg = (ObjectMessage)msg;
            try
            {
                this.cbe = objMsg.getObject();
            }
            catch( JMSException e )
            {
                // The failure is only logged, and construction goes on with a null payload.
                AppLogger.logException(e);
            }
        }
    }

    private static final String NL_DECODED_DATA = "DecodedRawData";

    public /*override*/ String toXML(boolean wrapMessageContentWithCDATA)
    {
        // The prolog is stripped so the payload XML can be nested inside the event element.
        if( eventXML == null && handler != null ) {
            this.eventXML = this.handler.toXML(this.cbe);
            this.eventXML = XMLUtil.stripXMLProlog(this.eventXML);
        }

        // Used when there is no handler or the handler produced no XML.
        if ( eventXML == null )
        {
            AppLogger.firewall("Failed to get the CommonBaseEvent XML, performing standard Serializable XML serialization");
            this.eventXML =  JMSMessageUtil.getSerializableAsXML( this.cbe );
        }

        // Layout is event start tag with timestamp, CRLF, payload XML, then optionally CRLF and a
        // DecodedRawData element, then CRLF and the event end tag.
        StringBuilder buf = new StringBuilder();
            buf.append(XMLUtil.openElement( "event", "timestamp", getTimestampFormatted() ));
            buf.append("\r\n");
            buf.append(this.eventXML);

        if( handler != null ) {
            String raw = handler.getEventRawContent( cbe );

            if ( StringUtil.hasContent( raw ) ) {
                buf.append("\r\n");
                buf.append(XMLUtil.openElement( NL_DECODED_DATA ));
                // CDATA keeps the raw text as characters; otherwise it is embedded as markup with
                // its prolog removed.
                if (wrapMessageContentWithCDATA)
                {
                    buf.append(XMLUtil.wrapCDATA( raw ));
                }
                else
                {
                    buf.append(XMLUtil.stripXMLProlog(raw));
                }
                buf.append(XMLUtil.closeElement( NL_DECODED_DATA ));
            }
        }
            buf.append("\r\n");
            buf.append(XMLUtil.closeElement( "event" ));
        
        return buf.toString();
    }

    public String toString()
    {
        return toXML();
    }

    public /*override*/ long getTimestamp()
    {
        if( handler != null ) {
            long timestamp = handler.getTimestamp(cbe);
            // Only a positive handler timestamp is used; 0 or a negative value falls back to the
            // JMS message time.
            if( timestamp > 0 )
                return timestamp;
        }
        return super.getTimestamp();
    }

    public /*override*/ String getLabel()
    {
        if( handler != null ) {
            String str = handler.getLabel(cbe);
            if( str != null )
                return str;
        }
        return super.getLabel();
    }

    public /*override*/ String getDestination()
    {
        if( handler != null ) {
            // The handler's source becomes the destination, and at getReply its target becomes the
            // reply.
            String str = handler.getSource(cbe);
            if( str != null )
                return str;
        }
        return super.getDestination();
    }

    public /*override*/ String getReply()
    {
        if( handler != null ) {
            String str = handler.getTarget(cbe);
            if( str != null )
                return str;
        }
        return super.getReply();
    }

}
