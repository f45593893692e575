package webtool.messaging;

import com.ellelia.api.Context;
import com.ellelia.net.TimedOutputStream;
import com.ellelia.reporting.Test;
import com.ellelia.tool.AuxiliaryOutputProvider;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.mail.MessagingException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorProducer;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.stream.BatchContextUser;
import webtool.stream.ResetNeeder;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.ObjectUsable;
import webtool.tool.ToolContextHelper;
import webtool.traffic.NamedObjectUsable;

/**
 * Messaging batch context
 *
 */
public class MessagingToolContext extends ErrorOutputBatchContext
{
    private static final String NL_ATTACHMENT       = "Attachment";                               //$NON-NLS-1$

    protected static final String STR_TRAFFIC     = WebtoolConstants.get( "traffic" );         //$NON-NLS-1$

    /** Indicator that the tool passed. */
    private static final int SUCCESS          = 0;
    /** Indicator whether this tool counts as a success indicator. */
    private static final int SUCCESS_INDICATOR = 1;
    /** Indicator whether this tool overrides error reports as far as success or failure goes. */
    private static final int SUCCESS_OVERRIDE = 2;

    /**
     * These are scope values for invokeOutputs. Any value other than INVOKE_ALL runs only the
     * tools whose getDataSourceOrder returns that same value.
     */
    public static final int INVOKE_ALL                           = 0;
    public static final int INVOKE_PRE_DATA_SOURCE_ONLY          = 1;
    public static final int INVOKE_POST_DATA_SOURCE_ONLY         = 2;

    /**
     * These are row indexes into successGrid. ALL is the highest, so the grid has ALL + 1 = 9
     * rows. Indexes 0 to 3 are request levels, and indexes above ALL_REQUEST are response levels
     * in the override rule of invokeTool.
     */
    public static final int HTTP_REQUEST = 0;
    public static final int XML_REQUEST = 1;
    public static final int MIME_REQUEST = 2;
    public static final int ALL_REQUEST = 3;
    public static final int HTTP_RESPONSE = 4;
    public static final int XML_RESPONSE = 5;
    public static final int MIME_RESPONSE = 6;
    public static final int ALL_RESPONSE = 7;
    public static final int ALL = 8;

    /** Per output level: whether the tools passed, are success indicators, and override errors. */
    protected boolean[][] successGrid;
    protected SoapLogConfiguration logConfig;

    /** Context helper. */
    protected ToolContextHelper contextHelper = null;
    /** Indication whether the traffic viewer has been launched. */
    protected boolean ranTrafficViewer = false;
    
    //- messaging variables
    private String routerURL;
    private TimedOutputStream requestStream;
    private TimedOutputStream responseStream;
    private String requestContentType;
    private String responseContentType;
    private String generatedTimestamp;
    private ByteArrayOutputStream requestSOAPEnvelope;
    private SOAPMessage responseSOAPMessage;  
    private String responseHTTPHeaders;
    private String requestHTTPHeaders;
    private boolean responseIsChunked = false;
    /**
     * UTF-8 is used until setCharacterEncoding replaces it.
     */
    private String characterEncoding = "UTF-8"; //$NON-NLS-1$

    /** Flag for whether we should use the character encoding from the request/response **/
    private boolean useContextCharEncoding = false;
    
    /** Response character encoding, extracted from HTTP headers */
    private String responseCharEncoding;
    
    /** timeout for reading from the server */
    private int timeout = 0;
    
    /** has a transport timeout occurred? */
    private boolean _transportTimeoutOccurred = false;
    
    /**
     * flag indicating validation failed
     * In this case return success indicator is overridden
     * so that the node is marked by error.
     */
    private boolean _hasValidationFailure = false;

    /**
     * Create a MessagingToolContext object.
     * @param isRecursive Whether this context is to be recursive.
     * @param parentContext The context enclosing this one.
     * @param toolTest The test that owns this batch context.
     * @param parent The parent batch context of this object.
     * @param srvErrorProducer The error producer to use for errors.
     * @param output The output.
     */
    public MessagingToolContext( boolean isRecursive, Context parentContext,
                                  Test toolTest, BatchContext parent,
                                  ErrorProducer srvErrorProducer, Tool output ) throws InterruptedException
    {
        super(isRecursive, parentContext, toolTest, parent, srvErrorProducer, output);
        initSuccessGrid();
        logConfig = new SoapLogConfiguration();
    }

    /**
     * Initialize the objects in the success grid to have no effect.
     */
    protected void initSuccessGrid() {
        // Each row holds the columns SUCCESS, SUCCESS_INDICATOR and SUCCESS_OVERRIDE. A row starts
        // as passed, not an indicator and not overriding, so a level that no tool touches never
        // changes the outcome of determineSuccess.
        successGrid = new boolean[ALL + 1 ][] ;
        for ( int i = 0; i <= ALL; i++ ) {
            successGrid[ i ] = new boolean[ 3 ];
            successGrid[ i ][ SUCCESS ] = true;
            successGrid[ i ][ SUCCESS_INDICATOR ] = false;
            successGrid[ i ][ SUCCESS_OVERRIDE ] = false;
        }
    }

    /** 
     * Determine the success or failure of the request
     *
     * @return <code>true</code> if the request should be considered a success,
     *         <code>false</code> if the request should be considered a failure
     */
    public boolean determineSuccess() {
        // A validation failure forces failure, whatever the indicators and overrides say.
        if ( _hasValidationFailure ) return false;

        // does the node have errors?
        boolean haveErrors = ( getErrors() > 0 );
        boolean successIndicatorsPassed = true;
        boolean overridingErrors = false;

        // Only indicator rows count. Every indicator row must have passed (AND), and one
        // overriding indicator row is enough to ignore errors (OR). Example: rows 1 and 5 are
        // indicators, both passed, and row 5 overrides; the result is true even with errors. With
        // no indicator rows, the request succeeds only when there are no errors.
        for ( int i = 0; i <= ALL; i++ ) {
            if ( successGrid [ i ][ SUCCESS_INDICATOR ] ) { // if the tool is a success indicator
                successIndicatorsPassed &= successGrid [ i ][ SUCCESS ];
                // check to see if any of the success indicators have override errors
                overridingErrors |= successGrid [ i ][ SUCCESS_OVERRIDE ] ;
            }

        }
        if ( successIndicatorsPassed && ( !haveErrors || overridingErrors ) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The error is reported first and the flag is set after. The flag is not touched by
     * clearErrors or initSuccessGrid, so once set, determineSuccess returns false for the rest of
     * this context's life.
     */
    public void reportValidationError( ErrorContext error ) {
        report ( error );
        _hasValidationFailure = true;
    }

    /**
     * Returns if any of the tools in the success grid ran.
     *
     * @return <code>true</code> if a tool ran which is a success indicator,
     *         <code>false</code> if the tool represented in the grid is not a success indicator
     */
    private boolean hasSuccessIndicatorsThatRan()
    {
        // A row counts as soon as its indicator flag is set. That flag is set before the run
        // decision, so it counts even for a tool that was skipped in high-throughput mode or did
        // not accept the input.
        boolean hasSuccessIndicators = false;
        for ( int i = 0; i <= ALL; i++ )
        {
            if ( successGrid [ i ][ SUCCESS_INDICATOR ] )
            {
                hasSuccessIndicators = true;
                break;
            }
        }
        return hasSuccessIndicators;
    }

    /**
     * Invoke the outputs at the given level index, checking to see if they are XML.
     * @param objectUsable The input to be passed through the outputs.
     * @param context Utility context for using a global set of utilities across all
     *                outputs, but not directly affecting one output in relation to another.
     * @param provider The provider of the outputs.
     * @param index The level at which these outputs can be invoked.
     * @throws InterruptedException if tool's execution thread is interrupted
     */
    public final void invokeOutputs( ToolUsable objectUsable, Context context, OutputProvider provider, int index ) throws InterruptedException 
    {
        invokeOutputs( objectUsable, context, provider, index, INVOKE_ALL );
    }

    /**
     * Invoke the outputs at the given level index, checking to see if they are XML.
     * @param objectUsable The input to be passed through the outputs.
     * @param context Utility context for using a global set of utilities across all
     *                outputs, but not directly affecting one output in relation to another.
     * @param provider The provider of the outputs.
     * @param index The level at which these outputs can be invoked.
     * @param invokeScope the scope of outputs to invoke
     * @throws InterruptedException if tool's execution thread is interrupted
     */
    public final void invokeOutputs( ToolUsable objectUsable, Context context, OutputProvider provider,
                               int index,
                               int invokeScope ) throws InterruptedException
    {
        // Thread.interrupted clears the interrupt status, so the interrupt is carried on only by
        // the exception thrown here.
        if ( Thread.interrupted() )
        {
            throw new InterruptedException();
        }
        
        // The provider's outputs run first. The outputs held by the batch context for the same
        // index run after them, with the same scope.
        Iterator<?> itr = provider.getOutputs();
        invokeTool( itr, objectUsable, context, index, invokeScope );
        
        // This is null unless the output object is a MessagingOutputProviderWrapper.
        itr = getOutputsFromBatchContext( index );
        if ( itr != null )
        {
            invokeTool( itr, objectUsable, context, index, invokeScope );
        }
    }
    
    /**
     * Return outputs stored in the batch context for the given scope index.
     */
    protected Iterator<?> getOutputsFromBatchContext( int index )
    {
        Iterator<?> ret = null;
        if ( _outputObject instanceof MessagingOutputProviderWrapper )
        {
            ret = ((MessagingOutputProviderWrapper) _outputObject).getOutputs( index );
        }
        return ret;
    }

    /**
     * Invoke the tool iterator
     *
     * @param itr iterator for the tools to iterate over
     * @param objectUsable current usable in terms of handling the tool
     * @param context context to process the tool in
     * @param index index for the tool position in the webtool outputs
     * @throws InterruptedException if tool's execution thread is interrupted
     */
    private void invokeTool(Iterator<?> itr, ToolUsable objectUsable, Context context, int index, int invokeScope) 
		throws InterruptedException
    {
        while (itr.hasNext())
        {
            // Every element must be a Tool, or the cast throws ClassCastException.
            final Tool aTool = (Tool) itr.next();
                
            if ( invokeScope != INVOKE_ALL )
            {
                // The base getDataSourceOrder always returns INVOKE_ALL. Unless a subclass
                // overrides it, a restricted scope skips every tool.
                if ( invokeScope != getDataSourceOrder( aTool ) )
                {
                    continue;
                }
            }
            invokeTool( aTool, objectUsable, context, index );
        }
    }

    /**
     * Determines the order of the tool with respect to the data source. That
     * is, if this tool is being called before the data source creates its output
     * or after. This method should be overridden by subclasses for
     * different contexts.
     * 
     * @return field indicating the order of the tool
     */
    protected int getDataSourceOrder( Tool tool )
    {
    	// Subclasses return INVOKE_PRE_DATA_SOURCE_ONLY or INVOKE_POST_DATA_SOURCE_ONLY to take
    	// part in scoped invocation.
    	return INVOKE_ALL;
    }
    
    /**
     * Invoke a tool (the tool's flushOutputs() method, passing it the
     * the objectUsable object).
     *
     * @param aTool tool to invoke
     * @param objectUsable data to flush out
     * @param context utility context object
     * @param index tool index (delineates sub-trees in the webtool tree)
     * @throws InterruptedException if tools's execution thread is interrupted
     */
    public void invokeTool( Tool aTool, ToolUsable objectUsable, Context context, int index )
    	throws InterruptedException
    {
    	invokeTool( aTool, objectUsable, context, index, false );
    }

    /**
     * Invoke a tool (the tool's flushOutputs() method, passing it the
     * the objectUsable object).
     *
     * @param aTool tool to invoke
     * @param objectUsable data to flush out
     * @param context utility context object
     * @param index tool index (delineates sub-trees in the webtool tree)
     * @param flush true to flush the outputs
     * @throws InterruptedException if tools's execution thread is interrupted
     */
    protected void invokeTool( Tool aTool, ToolUsable objectUsable, Context context, int index, boolean flush )
        throws InterruptedException
    {
        // The field is cleared so that a helper left by an earlier tool cannot rewrite this tool's
        // row. The tool may install a new one through setContextHelper while it runs.
        contextHelper = null;

        // prepare if the tool is an indicator of success
        boolean enabledSuccessIndicator = aTool.isEnabledSuccessIndicator( );
        
        // prepare the success grid (for pass/fail)
        successGrid[ index][ SUCCESS_INDICATOR ] |= enabledSuccessIndicator;
        
        // Both flags are only ever ORed in here, so they stay set until initSuccessGrid runs. Any
        // indicator gets an override unless the owning tool is a MessagingClient and the index is
        // a request level (0 to 3). For example, a MessagingClient indicator at index 5 does get
        // an override.
        successGrid[ index ][ SUCCESS_OVERRIDE ] |=
            enabledSuccessIndicator && ( ( ! ( getTool() instanceof MessagingClient ) || (index > ALL_REQUEST ) ) );

        // cannot run tool if we're doing high-throughput runs and the tool is a success indicator
        boolean runTool = ( !isHighThroughputMode() || !enabledSuccessIndicator );
        
        // run the tool if the tool is going to have some effect
        // (successful or indicator output).
        // if we're not in high throughput mode or the tool is not a success indicator
        if ( runTool && aTool.accepts( objectUsable ) )
        { 
            // The result is ANDed in, so one failing tool fails its whole level. A tool that is
            // not run leaves SUCCESS unchanged.
            if ( !flush )
            {
                successGrid[ index ][ SUCCESS ] &= ToolUtil.isSuccess( aTool, objectUsable, get( aTool ), context );
            }
            else
            {
                // The flush path calls flushOutputs directly with true, instead of going through
                // ToolUtil.isSuccess.
                successGrid[ index ][ SUCCESS ] &= aTool.flushOutputs( get( aTool ), context, true );
            }
        }


        if ( contextHelper != null )
        {
            // This is an assignment, not an OR, so the helper can clear an indicator flag that
            // earlier tools at the same index had set.
            successGrid[ index ][ SUCCESS_INDICATOR ] = contextHelper.stillIndicatesSuccess();
        }
    }
    
    /**
     * Gets a TextUsable from the supplied text, MIME type,
     * character encoding and context message ID.
     * 
     * @param texts  the text producing text usable.
     * @param mime   MIME type.
     * @param charEncoding  character encoding.
     * @param messageID     context message ID.
     * 
     * @return  TextUsable.
     */
    public TextUsable getTextUsable( String texts, MIMEType mime, String charEncoding, String messageID )
    {
        // toString returns the text so that string conversion yields the payload itself.
        TextUsable ret = new TextUsable( texts, mime, charEncoding )
        {
            public String toString()
            {
                return getText();
            }
        };
        // A null messageID leaves the identifier as TextUsable sets it.
        if ( messageID != null )
        {
            ret.setIdentifier( messageID );
        }
        return ret;
    }

    /**
     * @return the log configuration for this runtime/load test
     */
    public SoapLogConfiguration getLogConfig()
    {
        return logConfig;
    }

    /**
     * Clears all error collections and reset the success grid.
     */
    public void clearErrors()
    {
        // The grid is reset after the parent clears its errors, so pass and fail results do not
        // carry over to the next run. The validation failure flag is left as it is.
        super.clearErrors();
        initSuccessGrid();
     }

    /**
     * @return whether the traffic viewer has been run
     */
    public boolean getRanTrafficViewer()
    {
        return ranTrafficViewer;
    }

    /**
     * @param ranTraffic whether the traffic viewer has been run
     */
    public void setRanTrafficViewer( boolean ranTraffic )
    {
        ranTrafficViewer = ranTraffic;
    }
    
    /**
     * Set the context helper.
     *
     * @param tch Context helper.
     */
    public void setContextHelper( ToolContextHelper tch )
    {
        contextHelper = tch;
    }

    /**
     * @return the router url
     */
    public String getRouterURL()
    {
        return routerURL;
    }

    /**
     * @param routerURL the router url to set
     */
    public void setRouterURL( String routerURL )
    {
        this.routerURL = routerURL;
    }
    
    /**
     * A method to prepare variables and attach logs to this tool context.
     * @param logsIterator an iterator over logs to apply to the messaging this tool invokes
     * @param batchContext batchcontext for naming + tool sharing of outputs   
     */
    public void prepareForMessaging( Iterator<OutputStream> logsIterator, BatchContext batchContext )
    {
        //- clear out logs, remove outgoing and incoming streams
        logConfig.removeIncomingLogs();
        // The old logs are removed before the new streams are added, so streams from the previous
        // exchange stop receiving data. The two new streams are one-way: requestStream is outgoing
        // only and responseStream is incoming only.
        logConfig.removeOutgoingLogs();
        // Response state from the previous exchange is dropped so that it cannot be read as this
        // exchange's response.
        responseSOAPMessage = null;
        responseHTTPHeaders = null;
        responseCharEncoding = null;
        requestStream = new TimedOutputStream();
        responseStream = new TimedOutputStream();
        logConfig.addOutgoingLog( requestStream );
        logConfig.addIncomingLog( responseStream );

        if ( logsIterator != null )
        {
            while ( logsIterator.hasNext() )
            {
                OutputStream logStream = (OutputStream) logsIterator.next();
                // Each supplied log gets the batch context and is reset before it is attached.
                // Unlike the two timed streams, it is attached to both directions.
                if ( logStream instanceof BatchContextUser )
                {
                    ( ( BatchContextUser ) logStream ).setBatchContext( batchContext );
                }
                if ( logStream instanceof ResetNeeder ) 
                {
                    ( ( ResetNeeder ) logStream ).reset();
                }
                logConfig.addIncomingLog( logStream );
                logConfig.addOutgoingLog( logStream );                
            }
        }
        // Each exchange starts with an empty traffic container.
        setTraffic( new NamedObjectUsable() );
    }

    /**
     * @return the requestStream
     */
    public TimedOutputStream getRequestStream()
    {
        return requestStream;
    }

    /**
     * @return the responseStream
     */
    public TimedOutputStream getResponseStream()
    {
        return responseStream;
    }
    
    /** 
     * Put an object into the global context. Tools should normally be putting items into
     * the local tool context rather than the global (when in doubt, use the local).
     * 
     * @param key the key
     * @param object the value to store
     * @return the value stored, or null if the value is not stored
     */
    public Object put( String key, Object object )
    {
        // This class has no local put, so every write through put goes to the global context.
        return putGlobal( key, object );
    }
    
    /** 
     * Put an object into the global context. USE CAUTION. Most tools should be putting into the local
     * context unless the value is intended to be shared across the different outputs. 
     *
     * @param key the key
     * @param object the value to store
     * @return the value stored, or null if the value is not stored
     */
    public Object putGlobal( String key, Object object )
    {
        return super.put( key, object );
    }

    /** 
     * Get an object from the context. Checks the local context first, then the global if the
     * object is not found in the local
     * 
     * @param key the key
     * @return the value stored, or null if the value is not stored
     */
    public Object get( String key )
    {
        Object ret = null;
        // The local map may be null. A null local value falls through to the global one, so
        // storing null locally cannot hide a global entry.
        if ( outputBatchContextMap != null )
        {
            ret = outputBatchContextMap.get( key );
        }
        if ( ret == null )
        {
           ret = super.get( key );
        }
        return ret;
    }

    /** 
     * Get an object from the global context.
     * 
     * @param key the key
     * @return the value stored, or null if the value is not stored
     */
    public Object getGlobal( String key )
    {
        return super.get( key );
    }

    /**
     * Overridden here to do nothing. This method is intended for SOAP outputs.
     */
    public void invokeAuxiliaryRequestOutputs( Context context, AuxiliaryOutputProvider auxiliaryOutputProvider ) throws InterruptedException {
    }

    public ObjectUsable getAuxObjectUsable()
    {
        // The message may be null, for example after prepareForMessaging and before a response is
        // set.
        return new ObjectUsable( responseSOAPMessage, MIMEType.TEXT_PLAIN, NL_ATTACHMENT );
    }

    /**
     * @param contentType the requestContentType to set
     */
    public void setRequestContentType(  String contentType )
    {
        this.requestContentType = contentType;
    }

    /**
     * @return the requestContentType
     */
    public String getRequestContentType()
    {
        return requestContentType;
    }

    /**
     * @param contentType the responseContentType to set
     */
    public void setResponseContentType( String contentType )
    {
        this.responseContentType = contentType;
    }
    
    /**
     * @return the timeout for reading from the server
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * @param timeout the timeout for reading from the server.
     */
    public void setTimeout( int timeout )
    {
        this.timeout = timeout;
    }

    /**
     * @return the responseContentType
     */
    public String getResponseContentType()
    {
        return responseContentType;
    }

    /**
     * @return the generatedTimestamp
     */
    public String getGeneratedTimestamp()
    {
        return generatedTimestamp;
    }

    /**
     * @param generatedTimestamp the generatedTimestamp to set
     */
    public void setGeneratedTimestamp( String generatedTimestamp )
    {
        this.generatedTimestamp = generatedTimestamp;
    }

    /**
     * @return the requestSOAPEnvelope
     */
    public ByteArrayOutputStream getRequestSOAPEnvelope()
    {
        return requestSOAPEnvelope;
    }

    /**
     * @param soapEnvelope the requestSOAPEnvelope to set
     */
    public void setRequestSOAPEnvelope( ByteArrayOutputStream soapEnvelope )
    {
        this.requestSOAPEnvelope = soapEnvelope;
    }

    /**
     * @return The response SOAP envelope or null if no SOAP envelope is found.
     */
    public byte[] getResponseSOAPEnvelope() throws MessagingException, IOException
    {
        // This returns null when no response message has been set.
        return ( responseSOAPMessage != null ? responseSOAPMessage.getResponseSOAPEnvelope() : null );
    }
    
    /**
     * Gets the entire response message as a byte array.
     * 
     * @return entire response, null if not available.
     */
    public byte[] getEntireResponseMessage()
    {
        byte[] ret = null;
        if ( responseSOAPMessage != null ){
            ret = responseSOAPMessage.getEntireMessage();
        }
        return ret;
    }
        
    /**
     * Helper for determining if there is a different entire response 
     * @return true if there is a different entire response, false if there is the same
     */
    public boolean hasDifferentEntireResponseMessage()
    {
        boolean ret = false;
        if ( responseSOAPMessage != null ){
            ret = responseSOAPMessage.hasDifferentEntireResponseMessage();
        }
        return ret;
    }
    
    /**
     * Sets the response SOAP message object.
     * 
     * @param responseSOAPMessage the response SOAP message object to be set.
     */
    public void setResponseSOAPMessage( SOAPMessage responseSOAPMessage )
    {
        this.responseSOAPMessage = responseSOAPMessage;
    }
    
    /**
     * Gets the response SOAP message object.
     * 
     * @return the response SOAP message object.
     */
    public SOAPMessage getResponseSOAPMessage()
    {
        return responseSOAPMessage;
    }

    /**
     * @return the responseHTTPHeaders
     */
    public String getResponseHTTPHeaders()
    {
        return responseHTTPHeaders;
    }

    /**
     * @param responseHTTPHeaders the responseHTTPHeaders to set
     */
    public void setResponseHTTPHeaders( String responseHTTPHeaders )
    {
        this.responseHTTPHeaders = responseHTTPHeaders;
    }

    /**
     * @return the requestHTTPHeaders
     */
    public String getRequestHTTPHeaders()
    { 
        return requestHTTPHeaders;
    }

    /**
     * @param requestHTTPHeaders the requestHTTPHeaders to set
     */
    public void setRequestHTTPHeaders( String requestHTTPHeaders )
    {
        this.requestHTTPHeaders = requestHTTPHeaders;
    }

    /**
     * @return whether the response is chunked
     */
    public boolean getResponseIsChunked()
    {
        return responseIsChunked;
    }

    /**
     * @param responseIsChunked indicates whether the response is chunked
     */
    public void setResponseIsChunked( boolean responseIsChunked )
    {
        this.responseIsChunked = responseIsChunked;
    }

    /**
     * Finish up the processing of this context. This will store off any errors that were delayed
     * if no success indicators ran or the request did not succeed.
     *
     * @return <code>true</code> if the processing was performed successfully,
     *         <code>false</code> if it wasn't
     */
    public boolean finish() {
        // store delayed errors if no success indicators ran or if the request failed
        if ( ! hasSuccessIndicatorsThatRan() || ! determineSuccess() ) {
            // store the errors if any errors were delayed; if no errors were delayed,
            // storeDelayedErrors() does nothing
            storeDelayedErrors();
        }
        // Delayed errors are stored before the parent finishes, so they are part of what is
        // reported upward.
        return super.finish(); // report to any parent context
    }
    
    /**
     * Get character encoding specified by the user.
     *
     * @return character encoding for the text.
     */
    public String getCharacterEncoding() 
    {
        return characterEncoding;
    }

    /**
     * Set character encoding specified by the user.
     * 
     * @param characterEncoding character enconding for the text.
     */
    public void setCharacterEncoding(String characterEncoding) 
    {
        this.characterEncoding = characterEncoding;
    }
    
    /**
     * @return the responseCharEncoding
     */
    public String getResponseCharEncoding()
    {
        return responseCharEncoding;
    }

    /**
     * @param responseCharEncoding the responseCharEncoding to set
     */
    public void setResponseCharEncoding( String responseCharEncoding )
    {
        this.responseCharEncoding = responseCharEncoding;
    }   

    /**
     * @return the useContextCharEncoding
     */
    public boolean getUseContextCharEncoding()
    {
        return useContextCharEncoding;
    }

    /**
     * @param useContextCharEncoding the useContextCharEncoding to set
     */
    public void setUseContextCharEncoding( boolean useContextCharEncoding )
    {
        this.useContextCharEncoding = useContextCharEncoding;
    }
   
    /**
     * Check the load test mode of the top batch context and decide
     * if we are running in "high throughput" mode. Used for determining
     * if the success of a node should be determined.
     *
     * @return true if the load test runs in high-throughput mode.
     */
    public boolean isHighThroughputMode()
    {
        boolean ret = false;
        // Without a top batch context, the run is never treated as high-throughput.
        TopBatchContext tbc = getTopBatchContext();
        if ( tbc != null )
        {
            // load test mode 1 is the high-throughput mode
            ret = tbc.getLoadTestMode() == 1;
        }
        return ret;
    }
    
    /**
     * Has a transport timeout occurred?
     * @see #setTransportTimeoutOccurred(boolean)
     */
    public boolean getTransportTimeoutOccurred(){
        return _transportTimeoutOccurred;
    }
    
    /**
     * Sets whether or not a timeout has occurred during the HTTP transport 
     * between the client and server.  Generally, this will only be set by 
     * outputs that support a timeout setting, most notable the Soap/Messaging sender.
     * @param timeout true if a transport timeout occurred, false otherwise.
     */
    public void setTransportTimeoutOccurred(boolean timeout){
        // This flag is set only by the caller, and nothing in this class clears it.
        _transportTimeoutOccurred = timeout;
    }
}
