/*
 * Publishes stub traffic as JMS text messages to a configured destination, tagging each message
 * with properties describing the message kind, the virtual asset and the client. The constructor
 * stores the settings and prepares an optional provider. init() then builds a messaging session, a
 * JMS session, the destination and a producer, in that order, and stores them in fields. Every
 * report method builds a message through setCommonProperties and sends it through the shared
 * session and producer. closeConnection() releases the same fields in reverse order, so init()
 * must succeed before anything is reported.
 */
package com.ellelia.stub.report.events;

import com.ellelia.file.EncodingUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.TransportMessage;
import com.ellelia.net.jms.IJMSMessagingSession;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSMessagingSession;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.net.jms.JMSProviderMessagingSession;
import com.ellelia.stub.HTTPMessageSession;
import com.ellelia.stub.MessageSession;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.StubException;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import java.io.IOException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Reports the request and response to a topic configured in the Events tab of
 * the Stub
 */
public class JMSReporter implements MessageReporter
{

    /**
     * Read by init() each time it builds a new messaging session.
     */
    private JMSConnectionSettings config;
    /**
     * Null when no provider was given or when its initialization failed; init() then falls back to
     * a JMSMessagingSession built from the class loader.
     */
    private JMSProvider provider;
    private IJMSMessagingSession messagingSession;
    private Destination dest;
    private Session session;
    private MessageProducer producer;
    /**
     * Passed to the provider's init() and, when there is no provider, to the JMSMessagingSession
     * that init() builds.
     */
    private ClassLoader _classLoader;

    /**
     * Creates JMSReporter based on provided configuration
     */
    public JMSReporter( ReportingConfiguration reportingConfig )
    {
        // Whatever provider the connection selector returns is initialized by the other
        // constructor.
        this( reportingConfig.getEventMonitoringConnectionSettings(), reportingConfig.getEventMonitoringProviderClassLoader(), reportingConfig.getEventMonitoringJMSConnectionSelector()
            .getJMSProvider() );
    }

    /**
     * A provider whose init() throws is logged and dropped rather than failing construction, so
     * the reporter can still start through the plain JMSMessagingSession path.
     */
    public JMSReporter( JMSConnectionSettings jmsConnectionSettings, ClassLoader classLoader, JMSProvider provider )
    {
        this.config = jmsConnectionSettings;
        this._classLoader = classLoader;
        this.provider = provider;
        if ( provider != null ) {
            try {
                provider.init( _classLoader );
            } catch ( Exception e ) {
                Logger.getLogger().error( "Failed to initialize JMSProvider", e );
                this.provider = null;
            }
        }
    }

    public void init() throws DetailedMessageException
    {
        Logger.getLogger().debug( "JMS Reporter: initializing..." );
        // make sure nothing is left open if there ever is a problem
        closeConnection();
        messagingSession = provider != null ? new JMSProviderMessagingSession( config, provider ) : new JMSMessagingSession( config, _classLoader );
        try {
            messagingSession.init();
            // A non-transacted session with auto-acknowledge, so each send needs no commit.
            session = messagingSession.createSession( false, Session.AUTO_ACKNOWLEDGE );
            dest = messagingSession.getDestination( session );
            // The producer is assigned last, so isStarted() becomes true only when every earlier
            // step has succeeded.
            producer = session.createProducer( dest );
        } catch ( Throwable t ) {
            Logger.getLogger().error( t );
            // Releases whatever was created before the failure, so the fields of closed resources
            // are cleared before the wrapped exception is thrown.
            closeConnection();
            throw new DetailedMessageException( t, StubConstants.get( "failed.initialize.jms.reporter" ), t.getMessage() );
        }
        Logger.getLogger().info( StubConstants.get( "event.reporting.started" ) );
    }

    public void close()
    {
        Logger.getLogger().debug( "closing..." );
        closeConnection();
        Logger.getLogger().debug( "JMSReporter.close() finished" );
    }

    public boolean isStarted()
    {
        // A non-null producer means init() got through every step and no later close has cleared
        // it.
        if ( this.producer != null ) {
            // connection initialized
            return true;
        }
        return false;
    }

    /**
     * Closes an open connection
     */
    protected void closeConnection()
    {
        // Resources are closed in the reverse of their creation order. A field is nulled only
        // after its close succeeds. A JMSException is logged and the method moves on, so the
        // session and connection are still closed.
        if ( producer != null ) {
            try {
                Logger.getLogger().debug( "closing producer" );
                producer.close();
                producer = null;
                Logger.getLogger().debug( "producer closed" );
            } catch ( JMSException e ) {
                Logger.getLogger().error( "Failed to close producer", e );
                Logger.getLogger().error( e.getLinkedException() );
            }
        }
        if ( session != null ) {
            try {
                Logger.getLogger().debug( "closing session" );
                session.close();
                session = null;
                Logger.getLogger().debug( "session closed" );
            } catch ( JMSException e ) {
                Logger.getLogger().error( "Failed to close session", e );
                Logger.getLogger().error( e.getLinkedException() );
            }
        }
        // Nulling the field after close lets closeConnection() run again harmlessly, as init(),
        // close() and finalize() all call it.
        if ( messagingSession != null ) {
            Logger.getLogger().debug( "closing connection" );
            messagingSession.close();
            messagingSession = null;
            Logger.getLogger().debug( "connection closed" );
        }
    }

    // MessageReporter interface methods
    //
    // ========================================================================

    public void report( TransportMessage tm, MessageSession ms, String type )
    {
        TextMessage msg = null;
        String requestStr = null;
        // With no transport message, the request bytes of the message session are decoded using
        // the session's character encoding; otherwise the transport message's content is used as
        // is.
        if ( tm == null ) {
            try {
                byte[] requestBytes = ms.getRequest();
                if ( requestBytes != null ) {
                    requestStr = EncodingUtil.getEncodedString( requestBytes, ms.getCharacterEncoding() );
                }
            } catch ( StubException e ) {
                Logger.getLogger().error( "Failed an attempt to report a request message", e );
                // A failure to read the content ends the call without sending anything.
                return;
            }
        } else {
            try {
                requestStr = tm.getContent().getString();
            } catch ( IOException e ) {
                Logger.getLogger().error( "Failed an attempt to report a " + type + " message", e );
                return;
            }
        }
        // Null content, such as a session with no request bytes, sends nothing and logs nothing.
        // This method does not check session or producer, so init() must have succeeded before it
        // is called.
        if ( requestStr != null ) {
            try {
                msg = session.createTextMessage();
                // The transport message is passed on so that its origin can take precedence for
                // the destination property.
                setCommonProperties( msg, ms, type, tm );
                // Headers are attached only when a transport message exists and the session is not
                // a SQL responder.
                if ( tm != null && !ms.isSqlResponder() ) {
                    msg.setStringProperty( NL_PROP_HEADERS, tm.getHeader() );
                }
                msg.setText( requestStr );
                producer.send( msg );
                Logger.getLogger().debug( "Reported " + type + " message" );
            } catch ( JMSException e ) {
                Logger.getLogger().warn( "Failed an attempt to report a " + type + " message", e );
                Logger.getLogger().warn( e.getLinkedException() );
            }
        }
    }

    public void report( MessageSession ms )
    {
        // Unlike the other report methods, this one returns early with a warning when init() has
        // not produced a session and producer.
        if ( producer == null || session == null ) {
            Logger.getLogger()
                .warn( "The event monitoring framework received a message but no JMS session/producer initialized to report it - init() must have not been executed successfully" );
            return;
        }
        TextMessage msg = null;
        String responseStr = null;
        // A null wrapper or null bytes skips the response message. The error and failure messages
        // below are still checked, because each of the three sends is independent and one failing
        // does not stop the others.
        ByteStringWrapper responseWrapper = ms.getResponse();
        byte[] responseBytes = null;
        if ( responseWrapper != null ) {
            responseBytes = responseWrapper.getBytes();
        }
        if ( responseBytes != null ) {
            responseStr = EncodingUtil.getEncodedString( responseBytes, ms.getCharacterEncoding() );
        }
        if ( responseStr != null ) {
            try {
                msg = session.createTextMessage();
                // With no transport message, the destination property comes from the response
                // origin, since the type is not a request type.
                setCommonProperties( msg, ms, NL_PROP_RESPONSE, null );
                if ( !ms.isSqlResponder() ) {
                    msg.setStringProperty( NL_PROP_HEADERS, ms.getResponseHeadersAsString() );
                }
                msg.setText( responseStr );
                producer.send( msg );
                Logger.getLogger().debug( "Reported response message" );
            } catch ( JMSException e ) {
                Logger.getLogger().warn( "Failed an attempt to report a response message", e );
                Logger.getLogger().warn( e.getLinkedException() );
            }
        }
        // A response error, when present, goes out as a separate message flagged with the error
        // type.
        String responseError = ms.getResponseError();
        if ( responseError != null ) {
            try {
                msg = session.createTextMessage();
                setCommonProperties( msg, ms, NL_PROP_ERROR, null );
                msg.setText( responseError );
                producer.send( msg );
            } catch ( JMSException e ) {
                Logger.getLogger().warn( "Failed an attempt to report an error message", e );
                Logger.getLogger().warn( e.getLinkedException() );
            }
            Logger.getLogger().debug( "Reported error message" );
        }
        // Failure output is flagged with the failure type, which setCommonProperties reports under
        // the result type value.
        String failuresXML = ms.getFailureOutputXML();
        if ( failuresXML != null ) {
            try {
                msg = session.createTextMessage();
                setCommonProperties( msg, ms, NL_PROP_FAILURE, null );
                msg.setText( failuresXML );
                producer.send( msg );
            } catch ( JMSException e ) {
                Logger.getLogger().warn( "Failed an attempt to report a failure message", e );
                Logger.getLogger().warn( e.getLinkedException() );
            }
            Logger.getLogger().debug( "Reported failures message" );
        }
    }

    public void report( String content, String type, MessageSession ms )
    {
        try {
            TextMessage msg = session.createTextMessage();
            // A type that StringUtil.hasContent rejects, such as null, is replaced by the unknown
            // type, so the property name set in setCommonProperties is never empty.
            if ( !StringUtil.hasContent( type ) )
                type = NL_PROP_UNKNOWN;
            setCommonProperties( msg, ms, type, null );
            msg.setText( content );
            producer.send( msg );
            Logger.getLogger().debug( "Reported " + type + " message" );
        } catch ( JMSException e ) {
            Logger.getLogger().warn( "Failed an attempt to report a " + type + " message", e );
            Logger.getLogger().warn( e.getLinkedException() );
        }
    }

    /**
     * The type string does double duty: it is the name of a boolean property set to true, and it
     * is normally also the value of the type property. For example, a failure message gets its
     * failure flag set to true and its type property set to the result value.
     */
    private static void setCommonProperties( Message msg, MessageSession ms, String boolType, TransportMessage tm )
    {
        try {
            msg.setBooleanProperty( boolType, true );
            if ( NL_PROP_FAILURE.equals( boolType ) ) {
                msg.setStringProperty( NL_PROP_TYPE, NL_PROP_RESULT );
            } else if ( NL_PROP_PROXY_RESPONSE.equals( boolType ) ) {
                msg.setStringProperty( NL_PROP_TYPE, NL_PROP_PROXY_RESPONSE2 );
            } else {
                msg.setStringProperty( NL_PROP_TYPE, boolType );
            }
            // the charset property is only sent for requests and proxy requests
            if ( ms.getCharacterEncoding() != null ) {
                msg.setStringProperty( NL_PROP_CONTENT_TYPE, ms.getCharacterEncoding() );
                if ( NL_PROP_REQUEST.equals( boolType ) || NL_PROP_PROXY_REQUEST.equals( boolType ) ) {
                    msg.setStringProperty( NL_PROP_CHARSET, ms.getCharacterEncoding() );
                }
            }
            // Absent names or identifiers simply leave their properties off the message.
            if ( ms.getVirtualAssetName() != null ) {
                msg.setStringProperty( NL_PROP_STUB_NAME, ms.getVirtualAssetName() );
                // also sent as the asset name
                msg.setStringProperty( NL_PROP_ASSET_NAME, ms.getVirtualAssetName());
            }
            if ( ms.getVirtualAssetId() != null ) {
                msg.setStringProperty( NL_PROP_ASSET_ID, ms.getVirtualAssetId() );
            }
            if ( ms.getIterationDescription() != null ) {
                msg.setStringProperty( NL_PROP_ITERATION, ms.getIterationDescription() );
            }
            if ( ms.getResponderName() != null ) {
                msg.setStringProperty( NL_PROP_RESPONDER, ms.getResponderName() );
            }
            // The transport message's origin takes precedence. Otherwise request types take the
            // request origin and all other types take the response origin, when that origin
            // exists.
            if ( tm != null && tm.getOrigin() != null ) {
                // For example, a response reported with no transport message and no response
                // origin gets no destination property at all.
                msg.setStringProperty( NL_PROP_DESTINATION, tm.getOrigin() );
            } else {
                if ( NL_PROP_REQUEST.equals( boolType ) || NL_PROP_PROXY_REQUEST.equals( boolType ) ) {
                    if ( ms.getRequestOrigin() != null ) {
                        msg.setStringProperty( NL_PROP_DESTINATION, ms.getRequestOrigin() );
                    }
                } else if ( ms.getResponseOrigin() != null ) {
                    msg.setStringProperty( NL_PROP_DESTINATION, ms.getResponseOrigin() );
                }
            }
            // Only HTTP sessions carry the client host name and address.
            if ( ms instanceof HTTPMessageSession ) {
                HTTPMessageSession httpMs = (HTTPMessageSession) ms;
                msg.setStringProperty( NL_CLIENT_HOSTNAME, httpMs.getRemoteHost() );
                msg.setStringProperty( NL_CLIENT_IP, httpMs.getRemoteAddress() );
            }
        } catch ( JMSException e ) {
            // A failure here stops setting the remaining properties, but because the exception is
            // swallowed the caller still sends the message with whatever was set so far.
            Logger.getLogger().error( "Failed to set a propery on report message", e );
            Logger.getLogger().error( e.getLinkedException() );
            return;
        }
    }

    /**
     * Runs close() when the object is collected, and always calls the superclass finalizer, even
     * if close() throws.
     */
    @Override
    public void finalize() throws Throwable
    {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    // time period in milliseconds
    public static int RECONNECT_COUNT_RECYCLER_DELAY = 10 * 1000;

    // time period in milliseconds
    public static int RECONNECT_DELAY = 1 * 1000;
    
    // time period in milliseconds
    public static int RECONNECT_AFTER_CLOSE_DELAY = 200;
    
    // time period in milliseconds
    public static int RECONNECT_COUNT_RECYCLER_PERIOD = 30 * 1000;

    /**
     * Like the other reconnect settings, this field is static but not final, so it can be
     * reassigned at runtime.
     */
    public static int RECONNECT_ATTEMPT_COUNT_LIMIT = 8;

    public static int RECONNECT_MAX_ATTEMPTS_EACH_MESSAGE = 5;

    public static final String NL_DEFAULT_SOATEST_URL = "localhost";
    
    /**
     * The property that setCommonProperties fills with the session's character encoding.
     */
    private static final String NL_PROP_CONTENT_TYPE = "ContentType";

}
