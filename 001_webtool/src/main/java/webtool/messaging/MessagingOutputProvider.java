/*
 * Gathers the output providers that receive a messaging tool's request, response, headers and
 * traffic, builds the lists and named groups they are shown in, and runs them around an exchange.
 * A caller first gets providers through getOutputProviders or one of the
 * get*NamedOutputProviderProviders methods; the latter rebuild the shared request, response and
 * both groups. applyRequestToTools runs request-side outputs before sending, and invokeOutputs
 * runs the rest once the request and response streams are complete. Both exchange methods pass
 * data through the batch context's top-level locals under "TransformedXML". The traffic viewer
 * runs either inside invokeOutputs or later through runTrafficViewer, and a flag on the context
 * records which. writeOn and readFrom persist the five fixed providers under two levels of version
 * numbers.
 */
package webtool.messaging;

import com.ellelia.api.Context;
import com.ellelia.event.MessageEvent;
import com.ellelia.file.EncodingUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.HttpUtil;
import com.ellelia.net.TimedOutputStream;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.tool.AuxiliaryOutputProvider;
import com.ellelia.tool.AuxiliaryOutputProviderProvider;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.NamedOutputProviderProvider;
import com.ellelia.tool.NamedOutputProviderProviderImpl;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.ObjectOutputReceiver;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.json.JSONUtil;
import webtool.errview.MiscError;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.HTTPNamedToolOutputProvider;
import webtool.tool.ObjectUsable;
import webtool.traffic.NamedObjectUsable;
import webtool.traffic.TrafficViewer;
import webtool.util.WebtoolCommonUtil;
import webtool.xml.NamedXMLToolOutputProvider;

/**
 * Implements Branch so it can sit under a parent; that parent is passed to every child provider it
 * creates and is where the auxiliary provider is looked up.
 */
public class MessagingOutputProvider implements Branch  {

    
    /**
     * Data version written by writeExternal; readExternal also accepts 1, whose streams
     * additionally carry an auxiliary output provider.
     */
    private static final byte VERSION = 2;

    

    /**
     * Display names for the fixed providers and usables, read from WebtoolConstants by key when
     * the class loads.
     */
    private static final String STR_HEADER_RESPONSE  = WebtoolConstants.get("response.transport.header");
    private static final String STR_HEADER_REQUEST   = WebtoolConstants.get("request.transport.header");
    private static final String STR_HEADER           = WebtoolConstants.get("transport.header");
    private static final String STR_HTTP_REQUEST     = WebtoolConstants.get("http.request");
    private static final String STR_TRAFFIC_OBJECT   = WebtoolConstants.get("traffic.object");
    private static final String STR_TRAFFIC_STREAM   = WebtoolConstants.get("traffic.stream");

    /**
     * Names of the three groups built by setupNamedOutputProviderProviders and its variant.
     */
    private static final String STR_REQUEST           = WebtoolConstants.get("request");
    private static final String STR_RESPONSE          = WebtoolConstants.get("response");
    private static final String STR_BOTH              = WebtoolConstants.get("both");

    private static final String STR_REQUEST_TRANSPORT  = WebtoolConstants.get("request.transport.header");
    private static final String STR_RESPONSE_TRANSPORT = WebtoolConstants.get("response.transport.header");
    private static final String STR_XML_REQUEST        = WebtoolConstants.get("xml.request");
    private static final String STR_RECEIVED_HTML_CONTENT = WebtoolConstants.get("received.html.content");

    /**
     * ISO-8859-1 maps each byte to one character, so header bytes decode without loss whatever the
     * body charset is.
     */
    private static final String NL_HEADER_DEFAULT_CHAR_ENCODING = "ISO-8859-1";
    /**
     * Appended to the config name to label the usable that carries the transformed response.
     */
    private static final String NL_OUTPUT = " Output";

    // FOR WEBMETHODS SOAP LOG PARSING
    private static final String NL_TRANSFER_ENCODING = "Transfer-Encoding: ";
    /**
     * Used by getIsChunked and removeChunkedValues when decoding traffic taken from log streams.
     */
    private static final String NL_CHUNKED = "chunked";
    private static final String NL_UNABLE_TO_REMOVE_CHUNKED_VALUES = "Unable to remove Chunked Values!";
    private static final String NL_UNABLE_TO_REMOVE_CHUNKED_VALUE = "Unable to remove Chunked Value: ";
	private static final String NL_CONTENT_TYPE = "Content-Type:";

    /**
     * The five fixed providers; the three-argument constructors create them, readExternal replaces
     * them, equals compares them and writeExternal writes them, always in the same order.
     */
    protected HTTPNamedToolOutputProvider requestHeader;
    protected HTTPNamedToolOutputProvider responseHeader;
    protected NamedXMLToolOutputProvider  xmlRequestOutput;
    protected HTTPOutputProvider          trafficOutput;
    protected ObjectOutputProvider        objectOutput;


    /**
     * Not written by writeExternal; readFrom sets it from its argument before any child provider
     * is read.
     */
    protected Branch parent;

    // Stuff used for WebMethods providers.
    private NamedOutputProviderProviderImpl requestOPP;
    /**
     * The three groups are rebuilt by each get*NamedOutputProviderProviders call and are null
     * until the first one, which is why getOutputs and removeAllOutputs check them for null.
     */
    private NamedOutputProviderProviderImpl responseOPP;
    private NamedOutputProviderProviderImpl bothOPP;


    /**
     * Transient and never written; it is looked up from the parent in the constructor and in
     * readFrom, or set through setAuxiliaryOutputProvider. When it is null, every auxiliary step
     * in this class is skipped.
     */
    private transient AuxiliaryOutputProvider auxiliaryOutputProvider;



    /**
     * readFrom creates instances by reflection through this constructor; every field stays null
     * until readExternal fills it.
     */
    public MessagingOutputProvider(){}


    /**
     * Attaches a traffic viewer by default.
     */
    public MessagingOutputProvider( Branch parent, 
                                    String requestOutputName, 
                                    String outputName) {
        this(parent, requestOutputName, outputName, true);
    }


    /**
     * Creates the fixed providers under the parent, then fetches the auxiliary provider. With
     * attachTrafficViewer false, the object output has no viewer, so findTrafficViewer returns
     * null and runTrafficViewer does nothing unless a viewer is attached later.
     */
    public MessagingOutputProvider( Branch parent, 
                                    String requestOutputName, 
                                    String outputName,
                                    boolean attachTrafficViewer){

        this.parent = parent;

        this.requestHeader        = new HTTPNamedToolOutputProvider(STR_HEADER_REQUEST, STR_HEADER, parent);
        this.responseHeader       = new HTTPNamedToolOutputProvider(STR_HEADER_RESPONSE, STR_HEADER, parent);
        this.xmlRequestOutput     = new NamedXMLToolOutputProvider(requestOutputName, outputName, parent);
        this.trafficOutput        = new HTTPOutputProvider(STR_TRAFFIC_STREAM, parent);
        this.objectOutput         = new ObjectOutputProvider(STR_TRAFFIC_OBJECT, parent);

        checkAuxiliaryOutputProvider();

        // The viewer goes on the object output, which is the only place findTrafficViewer
        // searches.
        if(attachTrafficViewer) {
            OutputProviderUtil.attach(objectOutput, new TrafficViewer());
        }
    }

    public void setAuxiliaryOutputProvider(AuxiliaryOutputProvider aop) {
        this.auxiliaryOutputProvider = aop;
    }



    /**
     * Leaves the field unchanged when the parent is not an AuxiliaryOutputProviderProvider, which
     * includes a null parent.
     */
    private void checkAuxiliaryOutputProvider() {
        if (parent instanceof AuxiliaryOutputProviderProvider) {
            AuxiliaryOutputProviderProvider aopp = (AuxiliaryOutputProviderProvider)parent;
            auxiliaryOutputProvider = aopp.getAuxiliaryOutputProvider();
        }
    }

    /**
     * The parent and the three groups take no part in equality. The auxiliary provider, the one
     * compared field that may be null, goes through Util.equals instead of its own equals.
     */
    public boolean equals(Object obj) {
    	if (!(obj instanceof MessagingOutputProvider))
    		return false;
    	else {
    		MessagingOutputProvider other = (MessagingOutputProvider)obj;
    		return ( this.requestHeader.equals(other.requestHeader) &&
    				this.responseHeader.equals(other.responseHeader) &&
    				this.xmlRequestOutput.equals(other.xmlRequestOutput) &&
    				this.trafficOutput.equals(other.trafficOutput) &&
    				this.objectOutput.equals(other.objectOutput) &&
    				Util.equals(this.auxiliaryOutputProvider, other.auxiliaryOutputProvider));
    	}
    }
    
    public void setRequestHeader(HTTPNamedToolOutputProvider requestHeader) {
        this.requestHeader = requestHeader;
    }


    public void setResponseHeader(HTTPNamedToolOutputProvider responseHeader) {
        this.responseHeader = responseHeader;
    }

    public NamedOutputProvider getResponseHeader() {
        return this.responseHeader;
    }


    public NamedXMLToolOutputProvider getXMLRequestOutput() {
        return this.xmlRequestOutput;
    }

    public void setXMLRequestOutput(NamedXMLToolOutputProvider xmlRequestOutput) {
        this.xmlRequestOutput = xmlRequestOutput;
    }


    public HTTPOutputProvider getTrafficOutput() {
        return this.trafficOutput;
    }

    public void setTrafficOutput(HTTPOutputProvider trafficOutput) {
        this.trafficOutput = trafficOutput;
    }


    public ObjectOutputProvider getObjectOutput() {
        return this.objectOutput;
    }

    public void setObjectOutput(ObjectOutputProvider objectOutput) {
        this.objectOutput = objectOutput;
    }

    public void setParentBranch(Branch parent) {
        this.parent = parent;
    }

    public Branch getParentBranch() {
        return parent;
    }

    /**
     * Each ObjectOutputReceiver on the object output is asked to refresh; any other tool there is
     * skipped.
     */
    public void configureObjectOutputs() {
        Iterator<Tool> itr = getObjectOutput().getOutputs();
        while(itr.hasNext()) {
            Tool aTool = itr.next();
            if(aTool instanceof ObjectOutputReceiver) {
                ObjectOutputReceiver oor = (ObjectOutputReceiver) aTool;
                oor.refresh();
            } // end of if ()

        } // end of while ()
    }    

    /**
     * Returns the tool followed by the five fixed providers, with no auxiliary providers.
     */
    public Iterator<OutputProvider> getOutputProviders(NamedOutputProvider tool) {
        return addOutputs(tool).iterator();
    }

    /**
     * Adds the auxiliary response provider only when it exists, then whatever request outputs the
     * auxiliary provider already holds. Unlike the overload that takes an attachment count, this
     * one does not prepare those outputs first.
     */
    public Iterator<OutputProvider> getHTTPOutputProviders(NamedOutputProvider tool) {
        Vector<OutputProvider> outputs = addOutputs(tool);
        if (auxiliaryOutputProvider != null) {
            if (auxiliaryOutputProvider.getResponseOutputProvider() != null) {
                outputs.add(auxiliaryOutputProvider.getResponseOutputProvider());
            }
            Iterator<NamedToolOutputProvider> it = auxiliaryOutputProvider.getRequestOutputs();
            while (it.hasNext()) {
                NamedToolOutputProvider obj = it.next();
                outputs.add(obj);
            }
        }
        return outputs.iterator();
    }

    /**
     * When an auxiliary provider exists, its response provider is always added.
     * prepareRequestProviders(attachmentsSize) runs before the request outputs are read, so their
     * number follows that count. A count of 0 or less adds no request outputs.
     */
    public Iterator<OutputProvider> getOutputProviders(NamedOutputProvider tool, int attachmentsSize) {
        Vector<OutputProvider> outputs = addOutputs(tool);
        if (auxiliaryOutputProvider != null) {
            outputs.add(auxiliaryOutputProvider.getResponseOutputProvider());
            if (attachmentsSize > 0) {
                auxiliaryOutputProvider.prepareRequestProviders(attachmentsSize);
                Iterator<NamedToolOutputProvider> it = auxiliaryOutputProvider.getRequestOutputs();
                while (it.hasNext()) {
                    NamedToolOutputProvider obj = it.next();
                    outputs.add(obj);
                }
            }
        }
        return outputs.iterator();
    }


    /**
     * Makes a new Vector on every call, so callers may add to it freely; the order is tool, XML
     * request, traffic, object, request header, response header.
     */
    private Vector<OutputProvider> addOutputs(NamedOutputProvider tool) {
        Vector<OutputProvider> outputs = new Vector<OutputProvider>();
        outputs.add(tool);
        outputs.add(xmlRequestOutput);
        outputs.add(trafficOutput);
        outputs.add(objectOutput);
        outputs.add(requestHeader);
        outputs.add(responseHeader);
        return outputs;
    }


    /**
     * Setup must come before addAuxOutputs because setup replaces requestOPP and responseOPP,
     * which would drop anything added to the old groups.
     */
    public List<NamedOutputProviderProvider> getNamedOutputProviderProvidersWithAux(NamedOutputProvider tool) {
        setupNamedOutputProviderProviders(tool);
        addAuxOutputs();
        return addNamedOutputProviderProviders();
    }

    /**
     * Same groups as the method above, without auxiliary outputs.
     */
    public List<NamedOutputProviderProvider> getNamedOutputProviderProvidersNoAux(NamedOutputProvider tool) {
        setupNamedOutputProviderProviders(tool);
        return addNamedOutputProviderProviders();
    }



    /**
     * Leaves out both header providers: the response group holds only the tool and the request
     * group only the XML request output.
     */
    public List<NamedOutputProviderProvider> getWebMethodsNamedOutputProviderProviders(NamedOutputProvider tool) {
        setupWebMethodsNamedOutputProviderProviders(tool);
        return addNamedOutputProviderProviders();
    }




    /**
     * Needs a setup call first, since requestOPP and responseOPP are null until then. The
     * auxiliary response provider joins the response group and each auxiliary request output joins
     * the request group.
     */
    private void addAuxOutputs() {
        if (auxiliaryOutputProvider != null) {
            if (auxiliaryOutputProvider.getResponseOutputProvider() != null) {
                responseOPP.addOutputProvider(auxiliaryOutputProvider.getResponseOutputProvider());
            }
            Iterator<NamedToolOutputProvider> it = auxiliaryOutputProvider.getRequestOutputs();
            while (it.hasNext()) {
                NamedToolOutputProvider obj = it.next();
                requestOPP.addOutputProvider(obj);
            }
        }
    }


    /**
     * Builds the groups, then adds auxiliary outputs sized for attachmentSize through
     * setupMIMEOutputProviderProvider.
     */
    public List<NamedOutputProviderProvider> getNamedOutputProviderProviders(NamedOutputProvider tool, 
                                                       int attachmentSize) {
        setupNamedOutputProviderProviders(tool);
        setupMIMEOutputProviderProvider(attachmentSize);
        return addNamedOutputProviderProviders();
    }

  

    /**
     * Always returns the three groups in the order response, request, both; hence the capacity of
     * 3.
     */
    private List<NamedOutputProviderProvider> addNamedOutputProviderProviders() {
        Vector<NamedOutputProviderProvider> vec = new Vector<NamedOutputProviderProvider>(3);
        vec.add( responseOPP);
        vec.add( requestOPP );
        vec.add( bothOPP );
        return vec;
    }

    /**
     * Response group: response header, then tool. Request group: request header, then XML request.
     * Both group: object output, then traffic output. A second call discards the earlier groups
     * along with anything added to them.
     */
    private void setupNamedOutputProviderProviders(NamedOutputProvider tool) {
        requestOPP = new NamedOutputProviderProviderImpl(STR_REQUEST);
        responseOPP = new NamedOutputProviderProviderImpl(STR_RESPONSE);
        bothOPP = new NamedOutputProviderProviderImpl(STR_BOTH);
        responseOPP.addOutputProvider(responseHeader);
        responseOPP.addOutputProvider(tool);
        requestOPP.addOutputProvider(requestHeader);
        requestOPP.addOutputProvider(xmlRequestOutput);
        bothOPP.addOutputProvider(objectOutput);
        bothOPP.addOutputProvider(trafficOutput);
    }

    private void setupWebMethodsNamedOutputProviderProviders(NamedOutputProvider tool) {
        requestOPP = new NamedOutputProviderProviderImpl(STR_REQUEST);
        responseOPP = new NamedOutputProviderProviderImpl(STR_RESPONSE);
        bothOPP = new NamedOutputProviderProviderImpl(STR_BOTH);
        responseOPP.addOutputProvider(tool);
        requestOPP.addOutputProvider(xmlRequestOutput);
        bothOPP.addOutputProvider(objectOutput);
        bothOPP.addOutputProvider(trafficOutput);
    }


    public AuxiliaryOutputProvider getAuxiliaryOutputProviders() {
        return this.auxiliaryOutputProvider;
    }


    /**
     * Works like getOutputProviders(tool, attachmentsSize) but fills the groups. The response
     * provider is added whenever an auxiliary provider exists; request outputs are added only for
     * a positive count, after being prepared for it.
     */
    private void setupMIMEOutputProviderProvider(int attachmentsSize) {
        if (auxiliaryOutputProvider != null) {
            responseOPP.addOutputProvider(auxiliaryOutputProvider.getResponseOutputProvider());
            if (attachmentsSize > 0) {
                auxiliaryOutputProvider.prepareRequestProviders(attachmentsSize);
                Iterator<NamedToolOutputProvider> it = auxiliaryOutputProvider.getRequestOutputs();
                while (it.hasNext()) {
                    NamedToolOutputProvider obj = it.next();
                    requestOPP.addOutputProvider(obj);
                }
            }
        }
    }


    ///
    /// Invoke Outputs
    ///

    /**
     * Apply XML Request outputs and MIME Outputs.
     */
    public ByteStringWrapper applyRequestToTools(ByteStringWrapper contents, 
                                MessagingToolContext bc,
                                Context context) throws InterruptedException {

        // The input wrapper is returned unchanged unless an XML request output stores a
        // transformed document.
        ByteStringWrapper ret = contents;

        // MIME Output
        bc.invokeAuxiliaryRequestOutputs(context, auxiliaryOutputProvider);

        //
        // XML Request Outputs
        //

        if(!xmlRequestOutput.isEmpty()) {

            // Reset 'TransformedXML'
            bc.getTopBatchContext().putLocal("TransformedXML", null);

            // The reset just above matters because invokeOutputs stores the transformed response
            // under the same key; without it, a value left by an earlier exchange would be read
            // back as the transformed request. The last argument, 1, is the index getOutputs uses
            // for the XML request outputs.
            bc.invokeOutputs(new ObjectUsable(contents, 
                                              MIMEType.TEXT_XML, 
                                              contents.getCharacterEncoding(),
                                              STR_XML_REQUEST), 
                             context, 
                             xmlRequestOutput,
                             1);

            // Retrieve 'TransformedXML'
            Object finalDocument = bc.getTopBatchContext().getLocal("TransformedXML");

            // Anything a tool stored under "TransformedXML" is wrapped in the original body's
            // encoding and returned to the caller in place of the body.
            if(finalDocument != null) {
                ret = WebtoolCommonUtil.createByteStringWrapper(finalDocument, contents.getCharacterEncoding());
            } // end of if
        }

        return ret;
    }



    /**
     *
     * @return A boolean indicating whether we met success target or not.
     */
    public boolean invokeOutputs(ByteStringWrapper requestBody, 
                                 MessagingToolContext bc,
                                 Context context,
                                 MessagingOutputProviderUser config,
                                 Throwable throwable,
                                 TimedOutputStream requestStream,
                                 TimedOutputStream responseStream )
        throws InterruptedException {
        // High-throughput mode skips sniffing the response body's type and neither builds nor
        // sends the traffic object.
        boolean isHighThroughputMode = bc.isHighThroughputMode();

        // These two times become the request and response timestamps on the traffic object.
        long lastRequestByteTime = requestStream.getLastByteTime();
        long firstResponseByteTime = responseStream.getFirstByteTime();

        //
        // Calculate request/response headers
        //

        String requestHead = null;
        String requestContentType = null;
        requestHead = bc.getRequestHTTPHeaders();
        requestContentType = bc.getRequestContentType();
        
        // Falls back to parsing the head out of the raw request stream when the context has no
        // non-blank header text.
        if (requestHead == null || requestHead.trim().length() == 0){
            // There is the chance that headers will come in on the responseStream
            // instead of on the requestStream.  Use the request stream and just
            // look for the request headers.
            requestHead = HttpUtil.extractRequestHead(EncodingUtil.getEncodedString(
                                                          requestStream,NL_HEADER_DEFAULT_CHAR_ENCODING));
        }
        String responseHead = null;
        ByteStringWrapper responseBody = null;
        String charEncoding = null;
        String responseContentType = bc.getResponseContentType();
        // Charset order: the charset in the response content type, then the context's response
        // encoding, then the preferences encoding, but only for a text MIME type; otherwise it
        // stays null. For example, "text/xml" with no charset and no context encoding gets the
        // preferences encoding.
        charEncoding = URLUtil.getEncodingFromContentType(responseContentType);
        if( charEncoding == null ) {
            charEncoding = bc.getResponseCharEncoding();
            if (charEncoding == null) {                
                MIMEType mt = MIMEManager.getDefault().createMIMEType(responseContentType);
                if (mt.isText()){
                    charEncoding = PreferencesDependentUtil.getPreferencesEncoding();
                }
            }
        }
        try{
            // A SOAP envelope held by the context becomes the body directly. A failure here is
            // logged, and the body is then parsed from the stream below.
            byte[] bytes = bc.getResponseSOAPEnvelope();
            if (bytes != null){
                responseBody = new ByteStringWrapper(bytes, charEncoding);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Set only when the body had to be parsed from the raw stream; passed on to
        // transformResponse.
        boolean mayHaveAttachment = false;
        // responseHead is never assigned before this point, so this block always runs to take the
        // head from the stream. The body is taken from the stream only when no envelope was
        // available.
        if (responseHead == null || responseBody == null){
            // Unable to get it directly, have to parse it out from stream
            // responseString is only used throughout the rest
            // of this condition
            String responseString = EncodingUtil.getEncodedString(responseStream,PreferencesDependentUtil.getPreferencesEncoding(true));
            if (responseHead == null){
                responseHead = HttpUtil.extractResponseHead(responseString);
            }
            if (responseBody == null){
                responseBody = new ByteStringWrapper(HttpUtil.extractBody(responseString), charEncoding);
                mayHaveAttachment = true; 
            }
        }

        // Do some brief XML/JSON logic to set the response content type.
        if (!isHighThroughputMode && responseContentType == null) {
            // Used only when the context gave no content type. A body that parses as XML gets the
            // XML type, otherwise valid JSON gets the JSON type, otherwise null falls through to
            // the header check below.
            responseContentType = getAlternateResponseContentType(responseBody.getString());
        }
        
        // Last resort: the Content-Type found in the response head text.
        if (responseContentType == null){
            responseContentType = AttachmentUtil.getContentType(responseHead);
        }
        // Both values lose a leading "Content-Type:" label before the config maps them to MIME
        // types.
        MIMEType outputType = config.getOutputType(trimContentType(responseContentType));
        MIMEType requestType = config.getOutputType(trimContentType(requestContentType));
        // Type code used further down to decide whether the SOAP response is searched for errors.
        int contentType = AttachmentUtil.getAttachmentContentType(responseContentType);
        
        //
        // Transform Response Object
        //
        
        Object transformedObject = config.transformResponse(responseBody, responseContentType, mayHaveAttachment);
        // Turns the config's result into a wrapper. Wrappers pass through, strings and byte arrays
        // are wrapped in the resolved charset, and any other object becomes text with lines joined
        // by "\n". A null result stays null.
        ByteStringWrapper transformedResponse = null;
        if (transformedObject instanceof ByteStringWrapper){
            transformedResponse = (ByteStringWrapper)transformedObject;
        } else if (transformedObject instanceof String){
            transformedResponse = new ByteStringWrapper((String)transformedObject, charEncoding);
        } else if (transformedObject instanceof byte[]){
            transformedResponse = new ByteStringWrapper((byte[])transformedObject, charEncoding);
            // Raw bytes carry no known type, so the MIME type taken from the headers no longer
            // applies.
            outputType = MIMEType.CONTENT_UNKNOWN;
        } else if (transformedObject != null){
            transformedResponse = new ByteStringWrapper(ObjectUsable.getContentAsString(transformedObject, "\n"), charEncoding);
        }
        // The traffic record normally shows the parsed body, but shows the whole response message
        // when the context holds a different one.
        ByteStringWrapper responseTraffic = responseBody;
        if (bc.hasDifferentEntireResponseMessage()){
            byte[] entireResponseMessageBytes = bc.getEntireResponseMessage();
            if (entireResponseMessageBytes != null){
                responseTraffic = new ByteStringWrapper(entireResponseMessageBytes, charEncoding);
            }
        }

        //
        // Populate NamedObjectUsable
        //

        if (!isHighThroughputMode){
            // Created on first use and stored on the context, so runTrafficViewer and
            // populateTrafficData work on this same instance.
            NamedObjectUsable objectUsable = bc.getTraffic();
            if (objectUsable == null){
                objectUsable = new NamedObjectUsable();
                bc.setTraffic(objectUsable);
            }
            configureNamedObjectUsable(config, firstResponseByteTime, responseHead, responseTraffic, lastRequestByteTime, requestHead, requestBody, outputType, requestType, objectUsable, bc);
        }

        //
        // FIREWALL ALL ERRORS HERE
        //

        if (throwable != null){
            // Runs before the fatal-error check, which therefore sees the context after the config
            // has handled the thrown error.
            config.processException(throwable);
        }

        //
        // Now, if we experienced any fatal errors, stop here and return false
        //
        if (bc.hasFatalErrors()){
            // No outputs run and false is returned. Clearing the flag leaves runTrafficViewer free
            // to show the traffic later.
            bc.setRanTrafficViewer(false);
            return false;
        }
        
        // Send the request headers to any outputs
        if (requestHeader.hasEnabledOutputs()){
            // Index 0 matches the request header entry in getOutputs; the header text is typed
            // APPLICATION_MIME and decoded as ISO-8859-1.
            bc.invokeOutputs(bc.getTextUsable(requestHead, MIMEType.APPLICATION_MIME, NL_HEADER_DEFAULT_CHAR_ENCODING, STR_REQUEST_TRANSPORT), 
                             context, 
                             requestHeader,
                             0);
        }
        
        // Send the response headers on to any current listeners.
        if (!config.isOneWay() || !config.isUsingJMS()) {
            // Skipped only when the exchange is both one-way and over JMS; 4 matches the response
            // header entry in getOutputs.
            bc.invokeOutputs(bc.getTextUsable(responseHead, MIMEType.APPLICATION_MIME, NL_HEADER_DEFAULT_CHAR_ENCODING, STR_RESPONSE_TRANSPORT), 
                             context, 
                             responseHeader,
                             4);
        }

        // Send the response message on to any current listeners
        boolean checkResponseXml = !config.isOneWay() || StringUtil.hasContent(transformedResponse.getString());
        // The response is sent when a reply is expected, or when a one-way exchange still returned
        // non-blank content. The same flag gates the SOAP error search below.
        if (checkResponseXml) {
            // HTML received by a config that does not accept it is only reported; the body still
            // goes to the tool.
            if (!config.acceptsHTML() && outputType.isHTML()){
                bc.report(new MiscError(null, STR_RECEIVED_HTML_CONTENT, null, null));
            }
            bc.invokeOutputs(new ObjectUsable(transformedResponse, 
                                              outputType, 
                                              charEncoding,
                                              config.getName() + NL_OUTPUT), 
                             context,
                             config.getTool(),
                             5);
        }

        //
        // MIME Output
        //

        if(!config.isOneWay() && auxiliaryOutputProvider != null) {
            // Auxiliary response outputs run only for exchanges that expect a reply, and they
            // receive the context's auxiliary usable.
            bc.invokeOutputs(bc.getAuxObjectUsable(), context, auxiliaryOutputProvider.getResponseOutputProvider(), 6);
        } // end of if ()
        

        //
        // Add Traffic Usable to Traffic Output Provider
        //
     
        if (!isHighThroughputMode){
            // Setting the flag tells runTrafficViewer that the viewer has already run.
            bc.invokeOutputs(bc.getTraffic(), context, objectOutput, 8);
            bc.setRanTrafficViewer(true);
        }
        String ret = null;
        // ret stays null when the config produced no transformed response.
        if (transformedResponse != null){
            ret = transformedResponse.toString();
        }

        ///
        //// Set the proper verdicts on the messages in the response
        ///

        if (config.expectsSOAP() && checkResponseXml && !bc.getResponseIsChunked()) {
            // Errors are searched for only when the config expects SOAP, the response was checked,
            // it is not chunked, and its content type code is 2.
            if (contentType == 2) {
                // Check for errors in the exchange (and set the appropriate verdicts)
                config.findErrors(ret, outputType, StringUtil.hasContent(transformedResponse.getString()));
            } 
        } 


        // Store the transformed response document, response header, and test
        // case routing configuration

        bc.getTopBatchContext().putLocal("TransformedXML", transformedResponse);
        // Stored for later steps next to the transformed response; applyRequestToTools resets that
        // same "TransformedXML" key before its request outputs run.
        bc.getTopBatchContext().putLocal("ResponseHeader", responseHead);
        bc.getTopBatchContext().putLocal("TransportHandler", config);
   
        // The context decides success after every output has run; only a successful exchange adds
        // its traffic to the error summary.
        boolean success = bc.determineSuccess();
        if (success){
            bc.addTrafficToErrorSummary();
        }
        return success;

    } // end of invokeOutputs()

    /**
     * XML is tried first, so a body that passes both checks is typed as XML; null comes back when
     * neither check matches.
     */
    private String getAlternateResponseContentType(String responseBody){
        String responseContentType = null;
        if (XMLUtil.isGoodXML(responseBody, true)) {
            responseContentType = MIMEType.TEXT_XML.toString();
        }
        else if (JSONUtil.isValidJSON(responseBody)){
            responseContentType = MIMEType.TEXT_JSON.toString();
        }
        return responseContentType;
    }


    /**
     * Removes the label's length from the start of the string, then trims. For "Content-Type:
     * text/xml; charset=UTF-8" the 13-character label goes, leaving "text/xml; charset=UTF-8".
     * Null, text without the label, and the bare label come back as given.
     */
    private static String trimContentType(String contentType) {
        String ret = contentType;
        if(contentType != null && 
           (contentType.indexOf(NL_CONTENT_TYPE) != -1) &&
           (contentType.length() > NL_CONTENT_TYPE.length())) {
        	ret = contentType.substring(NL_CONTENT_TYPE.length());
            if(ret != null)
                ret = ret.trim();
        } // end of if ()
        return ret;
    } // end of trimContentType(String)


    /**
     * Fills the traffic object with the test name, endpoint, both heads and bodies, both MIME
     * types and both times as dates. It then copies headers and bodies into any "Request sent" and
     * "Response received" events the object already holds.
     */
    private void configureNamedObjectUsable(MessagingOutputProviderUser config, 
                                            long firstResponseByteTime, 
                                            String responseHeaders, 
                                            ByteStringWrapper responseBody,
                                            long lastRequestByteTime,
                                            String requestHeaders, 
                                            ByteStringWrapper requestBody,
                                            MIMEType outputType,
                                            MIMEType requestType,
                                            NamedObjectUsable objectUsable,
                                            ErrorOutputBatchContext bc) {
        objectUsable.put( "Test Name",         config.getName() );
        objectUsable.setEndpoint(config.getRouter(bc));
        objectUsable.setRequestHeader(requestHeaders);
        objectUsable.setRequestBody(requestBody);
        objectUsable.put( "XML Request Time", new java.util.Date(lastRequestByteTime));
        objectUsable.setRequestMIMEType(requestType);
        objectUsable.setResponseHeader(responseHeaders);
        objectUsable.setResponseBody(responseBody);
        objectUsable.put( "XML Response Time", new java.util.Date(firstResponseByteTime ) );
        objectUsable.setResponseMIMEType(outputType);

        MessageEvent messageEvent = (MessageEvent)objectUsable.get("Request sent");
        if (messageEvent != null){
            // An event keeps its own encoding when it has one; only an empty encoding is taken
            // from the body.
            if (!StringUtil.hasContent(messageEvent.getCharacterEncoding())){
                messageEvent.setCharacterEncoding(requestBody.getCharacterEncoding());
            }
            messageEvent.setHeaders(requestHeaders);
            messageEvent.setBodyString(requestBody.getString());        
        }
        messageEvent = (MessageEvent)objectUsable.get("Response received");
        if (messageEvent != null){
            if (!StringUtil.hasContent(messageEvent.getCharacterEncoding())){
                messageEvent.setCharacterEncoding(responseBody.getCharacterEncoding());
            }
            messageEvent.setHeaders(responseHeaders);
            messageEvent.setBodyString(responseBody.getString());        
        }
   
    }

    /**
     * Treats the text before the body, measured by length, as the header. A "Transfer-Encoding: "
     * match counts only when it starts there, so the phrase inside a body is ignored. The value
     * runs to the next CRLF and must trim to "chunked". With no CRLF after the match, indexOf
     * gives -1 and the result is false.
     */
    private boolean getIsChunked(String responseString, String body) {
        boolean isChunked = false;
        String transferEncoding = NL_TRANSFER_ENCODING;
        int begIndex = StringUtil.indexOfIgnoreCase(responseString, transferEncoding);
        int headerLength = responseString.length() - body.length();
        if ((begIndex >= 0) && (begIndex < headerLength)) {
            int endIndex = responseString.indexOf("\r\n", begIndex);
            if (endIndex > (begIndex + transferEncoding.length())){
                String str = responseString.substring(begIndex + transferEncoding.length(), endIndex);
                if(StringUtil.equals(str.trim(), NL_CHUNKED)) {
                    isChunked = true;
                }
            }
        }

        return isChunked;
    }

    /**
     * Decodes a chunked body held as a string. For "5\r\nhello\r\n0\r\n\r\n": the first size line
     * gives 5, "hello" is read, its CRLF is skipped, the next size line gives 0, and "hello" is
     * returned. A size line that is not hex is shown in a message and the input is returned
     * unchanged, as is input that is not a string.
     */
    private Object removeChunkedValues(Object obj) {
        String chunkedSize = null;
        try {
            if (obj instanceof String) {
                StringBuilder sb = new StringBuilder();
                java.io.StringReader stringReader = new java.io.StringReader((String)obj);
                int chunkSize = 0;
                char[] buffer = null;
                chunkedSize = readLine(stringReader);
                // Sizes are hexadecimal, so "1a" means 26 characters. A missing size line counts
                // as 0 and ends decoding.
                chunkSize = chunkedSize != null ? Integer.parseInt(chunkedSize.trim(), 16) : 0;
                while (chunkSize > 0 && stringReader.ready()) {
                    buffer = new char[chunkSize];
                    int offset = 0;
                    // A read may return fewer characters than asked for, so this loops until the
                    // chunk is full or the reader reports its end.
                    for (int read = 0; offset < chunkSize && read >= 0; offset += read) {
                        read = stringReader.read(buffer, offset, chunkSize - offset);
                    }
                    sb.append(new String(buffer));
                    // These two reads discard the line break that ends each chunk's data.
                    stringReader.read(); // '\r'
                    stringReader.read(); // '\n'
                    chunkedSize = readLine(stringReader);
                    chunkSize = chunkedSize != null ? Integer.parseInt(chunkedSize.trim(), 16) : 0;
                }
                return sb.toString();
            } else {
                AppLogger.firewall(NL_UNABLE_TO_REMOVE_CHUNKED_VALUES);
            }
        } catch (NumberFormatException e) {
            AppLogger.showMessage(NL_UNABLE_TO_REMOVE_CHUNKED_VALUE + chunkedSize);
        } catch (IOException e) {
            AppLogger.firewall(NL_UNABLE_TO_REMOVE_CHUNKED_VALUES);
        }
        return obj;
    }

    /**
     * Reads up to "\n" and drops every "\r" on the way, so both "\r\n" and "\n" endings work. An
     * empty line or the end of input gives null, which the caller treats as size 0.
     */
    private String readLine(java.io.StringReader in) throws IOException {
        int i = -1;
        StringBuilder strbuffer = null;
        for (i = in.read(); i >= 0; i = in.read()) {
            if (i == '\n') break; // The same for all platforms
            if (i == '\r') continue; // Skip '\r'
            if (strbuffer == null)
                strbuffer = new StringBuilder();
            strbuffer.append((char)i);
        }
        return strbuffer != null && strbuffer.length() > 0 ? strbuffer.toString() : null;
    }

    /**
     * Runs the viewer only if invokeOutputs did not. It uses the context's traffic object, or
     * rebuilds one from the log streams when there is none. Nothing happens when no viewer is
     * attached.
     */
    public void runTrafficViewer(MessagingOutputProviderUser config, 
                                 MessagingToolContext batchContext,
                                 Context context) throws InterruptedException {
        if (!batchContext.getRanTrafficViewer()){
            com.ellelia.tool.Tool trafficViewer = findTrafficViewer();
            if (trafficViewer != null){
                NamedObjectUsable nou = batchContext.getTraffic();
                if (nou != null){
                    // 8 is the index getOutputs uses for the object and traffic outputs.
                    batchContext.invokeTool(trafficViewer, nou, context, 8);
                } else {
                    AppLogger.firewall("Investigate why traffic is null!");
                    ToolUsable usable = getTrafficUsable(config, batchContext);
                    if (usable != null) {
                        nou = (NamedObjectUsable)usable;
                        batchContext.invokeTool(trafficViewer, usable, context, 8);
                    }
                }
            }
        }
    }

    /**
     * Fills the request side of the context's existing traffic object and does nothing when there
     * is none. The body is replaced only when a request is given, and the request MIME type is
     * always set to XML.
     */
    public void populateTrafficData(ByteStringWrapper request, MessagingOutputProviderUser config, MessagingToolContext bc){
        NamedObjectUsable nou = bc.getTraffic();
        if (nou != null){
            String requestHead = bc.getRequestHTTPHeaders();
            // Same header fallback as invokeOutputs, reading the context's request stream as
            // ISO-8859-1.
            if (requestHead == null || requestHead.trim().length() == 0){
                ByteArrayOutputStream requestStream = bc.getRequestStream();
                requestHead = HttpUtil.extractRequestHead(EncodingUtil.getEncodedString(requestStream,NL_HEADER_DEFAULT_CHAR_ENCODING));
            }
            nou.setRequestHeader(requestHead);
            if (request != null){
                nou.setRequestBody(request);
            }				
            TimedOutputStream requestStream = bc.getRequestStream();
            nou.put( "Test Name",         config.getName() );
            nou.setEndpoint(config.getRouter(bc));
            nou.setRequestMIMEType(MIMEType.TEXT_XML);
            nou.put( "XML Request Time", new java.util.Date(requestStream.getLastByteTime()));
        }
    }

    /**
     * Returns the first TrafficViewer among the object output's tools, or null.
     */
    public TrafficViewer findTrafficViewer(){
        Iterator<Tool> it = objectOutput.getOutputs();
        while (it.hasNext()){
            Object obj = it.next();
            if (obj instanceof TrafficViewer){
                return (TrafficViewer)obj;
            }
        }
        return null;
    }

    /**
     * For WebMethods, return ToolUsable from log files instead of HttpResponse
     *
     * @param config WebMethods configuration
     * @return ToolUsable of traffic from log files.
     */
    private ToolUsable getTrafficUsable(MessagingOutputProviderUser config, MessagingToolContext bc) {
        // REQUEST OUTPUT
        TimedOutputStream requestStream = null;
        TimedOutputStream responseStream = null;
        SoapLogConfiguration logConfig = bc.getLogConfig();
        // The first TimedOutputStream among the outgoing logs is taken as the request; without one
        // there is nothing to show and null is returned.
        Iterator<OutputStream> it = logConfig.getOutgoingLogs();
        while (it.hasNext()){
            Object obj = it.next();
            if (obj instanceof TimedOutputStream){
                requestStream = (TimedOutputStream)obj;
                break;
            }
        }
        if (requestStream == null) return null;
        String requestString;
        String requestHead;
        String requestBody;
        // Both streams are decoded with the preferences encoding, though the response wrapper
        // built below uses the context's response encoding.
        String charset = PreferencesDependentUtil.getPreferencesEncoding();
        requestString = EncodingUtil.getEncodedString(requestStream, charset);
        requestHead = HttpUtil.extractRequestHead(requestString);
        requestBody = HttpUtil.extractBody(requestString);

        // RESPONSE OUTPUT (OPTIONAL)
        String responseString = null;
        String responseHead = null;
        String responseBody = null;
        it = logConfig.getIncomingLogs();
        while (it.hasNext()){
            Object obj = it.next();
            if (obj instanceof TimedOutputStream){
                responseStream = (TimedOutputStream)obj;
                break;
            }
        }
        // The response is optional. Without an incoming stream, its head and body stay null and
        // the response time stays 0.
        if(responseStream != null) {
            responseString = EncodingUtil.getEncodedString(responseStream, charset);
            responseHead = HttpUtil.extractResponseHead(responseString);
            responseBody = HttpUtil.extractBody(responseString);

            // Check for chunked value
            boolean isChunked = getIsChunked(responseString, responseBody);
            // Chunked bodies are decoded so that the viewer shows the payload without size lines.
            if(isChunked) {
                responseBody = (String)removeChunkedValues(responseBody);
            } // end of if ()
        } // end of if ()

        String responseContentType = AttachmentUtil.getContentType(responseHead);
        MIMEType outputType = config.getOutputType(trimContentType(responseContentType));        
        String requestContentType = bc.getRequestContentType();
        MIMEType requestType = config.getOutputType(trimContentType(requestContentType));

        //now we can set the named object usable
        NamedObjectUsable objectUsable = bc.getTraffic();
        // A new object made here is returned but not stored on the context.
        if (objectUsable == null){
            objectUsable = new NamedObjectUsable();
        }
        
        long firstByteTime = 0;
        if (responseStream != null){
            firstByteTime = responseStream.getFirstByteTime();
        }
        ByteStringWrapper request = new ByteStringWrapper(requestBody, charset);
        ByteStringWrapper response = new ByteStringWrapper(responseBody, bc.getResponseCharEncoding());
        // With no response stream, firstByteTime 0 becomes the epoch date in the traffic record.
        configureNamedObjectUsable(config, firstByteTime, responseHead, response, requestStream.getLastByteTime(), requestHead, request, outputType, requestType, objectUsable, bc);
        return objectUsable;
    }


    /**
     * True when any checked tool has its success indicator enabled.
     */
    public boolean hasSuccessIndicators() {
        return hasSuccessIndicators(false);
    }


    /**
     * True when any checked tool that is enabled and is not a traffic viewer lacks a success
     * indicator.
     */
    public boolean hasNonSuccessIndicators() {
        return hasSuccessIndicators(true);
    }

    /**
     * Checks in order the XML request outputs, request header, response header, auxiliary response
     * and request outputs, and object output, stopping at the first hit. The traffic output and
     * the groups are not checked.
     */
    private boolean hasSuccessIndicators(boolean reverse) {

        boolean hasSuccessIndicators = false;
        hasSuccessIndicators = checkForSuccessIndicators(xmlRequestOutput.getOutputs(), reverse);

        if (hasSuccessIndicators) return hasSuccessIndicators;
        hasSuccessIndicators = checkForSuccessIndicators(requestHeader.getOutputs(), reverse);

        if (hasSuccessIndicators) return hasSuccessIndicators;
        hasSuccessIndicators = checkForSuccessIndicators(responseHeader.getOutputs(), reverse);

        if (hasSuccessIndicators) return hasSuccessIndicators;

        if (auxiliaryOutputProvider != null){
            OutputProvider op = auxiliaryOutputProvider.getResponseOutputProvider();
            if (op != null){
                hasSuccessIndicators = checkForSuccessIndicators(op.getOutputs(), reverse);
            }
            if (hasSuccessIndicators) return hasSuccessIndicators;
            hasSuccessIndicators = checkForSuccessIndicators(auxiliaryOutputProvider.getRequestOutputs(), reverse);
        }        
        if (hasSuccessIndicators) return hasSuccessIndicators;

        if (objectOutput != null){
            hasSuccessIndicators = checkForSuccessIndicators(objectOutput.getOutputs(), reverse);
        }

        return hasSuccessIndicators;
    }

    /**
     * Walks tools and nested providers depth first; a null iterator or no match gives false. With
     * reverse false, a tool matches when its success indicator is enabled. With reverse true, it
     * must be enabled, lack the indicator and not be a TrafficViewer.
     */
    private boolean checkForSuccessIndicators(Iterator<?> it, boolean reverse) {
        boolean ret = false;
        if (it != null){
            while (it.hasNext()){
                Object obj = it.next();
                if (obj instanceof Tool){
                    Tool tool = (Tool) obj;
                    boolean esi = tool.isEnabledSuccessIndicator();

                    if ((reverse &&               !esi     && tool.isEnabled()   && !(tool instanceof TrafficViewer)) || 
                        (!reverse && esi)){
                        return true;
                    } // end of if ()
                } else if (obj instanceof OutputProvider){
                    // Nested providers are searched in the same mode, and a hit there ends the
                    // whole search.
                    Iterator<?> it2 = ((OutputProvider)obj).getOutputs();
                    if (checkForSuccessIndicators(it2, reverse)) return true;
                } // end of if.. elseif ()
            }
        }
        return ret;
    }


    /**
     * Final, so subclasses keep this wrapper and change only writeExternal. The outer version 1
     * and the class name let readFrom create the right subclass.
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        //
        // Format:
        //   Version        Byte
        //   Class Name     UTF String
        //   VERSION        Byte
        //   traffic output Serializable
	    //
        out.startClass(this);

        out.writeByteVersion(1);
        out.writeClassName();
        writeExternal(out);

        out.endClass();
    }

    /**
     * Reads the wrapper written by writeOn and accepts only outer version 1. A class name that
     * cannot be loaded raises ClassNotFoundException; instantiation failures become IOException.
     */
    public static MessagingOutputProvider readFrom(SerializationInput in, // The byte output deserializer.
                                                   Branch parent) throws IOException,
                                                                         ClassNotFoundException {
        //
        // Format:
        //   Version    Byte
        //   ClassName  UTF String
        //   (Data)     Byte[]

        in.startClass();

        // Read the class format version
        int metaVersion = in.readByteVersion();
        if(metaVersion != 1) {
            throw new UnsupportedVersion(metaVersion);
        } // end of if ()
        String className = in.readClassName();

        try {
            Class<?> providerClass = Class.forName(className);
            // Any subclass read back this way needs a public no-argument constructor.
            MessagingOutputProvider mop = (MessagingOutputProvider)providerClass.newInstance();

            // Set parent branch transient field since it is not 
            // persisted directly
            mop.setParentBranch(parent);
            // The auxiliary provider is transient, so it is recovered from the parent here; a
            // version 1 stream can replace it in readExternal.
            mop.checkAuxiliaryOutputProvider();
            mop.readExternal(in);

            in.endClass();

            return mop;
        } catch (InstantiationException e){ throw new IOException(e.getMessage()); }
          catch (IllegalAccessException e){ throw new IOException(e.getMessage()); }
    }

    /**
     * readExternal reads in this same order: data version, request header, response header, XML
     * request, traffic output, object output. The traffic output writes only its contents with no
     * class wrapper, so readExternal must create it before reading.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        requestHeader.writeOn(out);
        responseHeader.writeOn(out);
        xmlRequestOutput.writeOn(out);
        trafficOutput.writeExternal(out);
        objectOutput.writeOn(out);
    }

    protected void readExternal(SerializationInput in) throws IOException,
                                                              ClassNotFoundException {
        byte version = in.readByteVersion();

        // Clean up first to prevent any memory leaks
        if(this.trafficOutput != null) {
            // The current traffic output is replaced below, so its outputs are removed before
            // that.
            this.trafficOutput.removeOutputs();
        } // end of if ()


        switch (version) {
	case 1:
	case 2:
        requestHeader = (HTTPNamedToolOutputProvider)ToolOutputProvider.readFrom(in, parent);
        responseHeader = (HTTPNamedToolOutputProvider)ToolOutputProvider.readFrom(in, parent);
        xmlRequestOutput = (NamedXMLToolOutputProvider)ToolOutputProvider.readFrom(in, parent);
        // A fresh provider, named by STR_HTTP_REQUEST, receives the stored contents.
        trafficOutput = new HTTPOutputProvider(STR_HTTP_REQUEST, parent);
        trafficOutput.readExternal(in);
        objectOutput = (ObjectOutputProvider)ToolOutputProvider.readFrom(in, parent);
        // Version 1 streams carry an auxiliary provider after the object output; it is read and
        // handed to the parent when the parent can hold one. Version 2 streams end at the object
        // output.
        if (version < 2){
            auxiliaryOutputProvider = AuxiliaryOutputProvider.readFrom(in, parent);
            if (parent instanceof AuxiliaryOutputProviderProvider){
                AuxiliaryOutputProviderProvider aopp = (AuxiliaryOutputProviderProvider)parent;
                aopp.setAuxiliaryOutputProvider(auxiliaryOutputProvider);
            }
        }
        break;
	default:
        // Any other data version fails the read.
        throw new UnsupportedVersion(version);
        }
    }

    /**
     * Index 0 is the request header, 1 the XML request, 3 the request group, 4 the response
     * header, 7 the response group and 8 the both group. Any other index, or a null provider,
     * gives null. Without the both group, index 8 gives a snapshot of the object output's tools
     * followed by the traffic output's.
     */
    public Iterator<?> getOutputs(int index){
        Iterator<?> ret = null;
        if (index == 0 && requestHeader != null){
            ret = requestHeader.getOutputs();
        } else if (index == 1 && xmlRequestOutput != null){
            ret = xmlRequestOutput.getOutputs();
        } else if (index == 3 && requestOPP != null){
            ret = requestOPP.getAllOutputs();
        } else if (index == 4 && responseHeader != null){
            ret = responseHeader.getOutputs();
        } else if (index == 7 && responseOPP != null){
            ret = responseOPP.getAllOutputs();
        } else if (index == 8){
            if (bothOPP != null){
                ret = bothOPP.getAllOutputs();
            } else { 
                Vector<Object> v = new Vector<Object>();
                if (objectOutput != null){
                    Iterator<Tool> tools = objectOutput.getOutputs();
                    while (tools.hasNext()){
                        v.add(tools.next());
                    }
                }
                if (trafficOutput != null){
                    Iterator<?> tools = trafficOutput.getOutputs();
                    while (tools.hasNext()){
                        v.add(tools.next());
                    }
                }
                ret = v.iterator();
            }
        }
        return ret;
    }

    /**
     * Clears the header providers, the XML request provider and any groups built so far; the
     * traffic and object outputs keep their outputs.
     */
    public void removeAllOutputs() {
        if (requestHeader != null){
            requestHeader.removeOutputs();
        }
        if (xmlRequestOutput != null){
            xmlRequestOutput.removeOutputs();
        }
        if (requestOPP != null){
            requestOPP.removeOutputs();
        }
        if (responseHeader != null){
            responseHeader.removeOutputs();
        }
        if (responseOPP != null){
            responseOPP.removeOutputs();
        }
        if (bothOPP != null){
            bothOPP.removeOutputs();
        }
    }

}
