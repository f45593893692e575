package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.stub.custom.ICustomTransportMessageListenerManager;
import com.ellelia.stub.deployment.IStubServerListener;
import com.ellelia.stub.deployment.JavaStubDeploymentManager;
import com.ellelia.stub.deployment.StubDeploymentManager;
import com.ellelia.stub.message.Responder;
import com.ellelia.stub.report.events.ReportingHandler;
import com.ellelia.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;

/**
 * A servlet to handle POST, GET, PUT or DELETE requests in a Java web container
 *
 */
public class ParaServlet extends HttpServlet implements Constants, MessageErrorHandler {
    private static final String NL_HTTP_11 = "HTTP/1.1"; //$NON-NLS-1$

    private static final String NL_OK = "OK"; //$NON-NLS-1$

    private static final String NL_TEXT_PLAIN_UTF_8 = "text/plain; charset=UTF-8"; //$NON-NLS-1$

    private static final String NL_TEXT_XML = "text/xml"; //$NON-NLS-1$

    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ParaServlet.class.getName());



    /**
     * These are static, so every servlet instance shares them. The hosting server may install them
     * through the setters below.
     */
    private static StubDeploymentManager stubDeploymentManager = null;
    private static ICustomTransportMessageListenerManager customTransportManager = null;
    private static IStubServerListener stubServerListener = null;

    public ParaServlet() {
    	logger.setLevel(Level.ALL);
    }

    @Override
	public void init() {
		// A default manager is created only if none was installed earlier, so a manager set before
		// the container initialises the servlet is kept.
		if (stubDeploymentManager == null) {
			setStubDeploymentManager(new JavaStubDeploymentManager());
		}
	}
    
    /**
     * Handle POST requests
     *
     * @param   request     A HttpServletRequest object
     * @param   response    A HttpServletResponse object
     */
    @Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }

    /**
     *
     * Handle GET requests by processing the request as a POST
     *
     * @param   request     A HttpServletRequest object
     * @param   response    A HttpServletResponse object
     */
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }

    /**
     *
     * Handle PUT requests by processing the request as a POST
     *
     * @param   request     A HttpServletRequest object
     * @param   response    A HttpServletResponse object
     */
    @Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }

    /**
     *
     * Handle DELETE requests by processing the request as a POST
     *
     * @param   request     A HttpServletRequest object
     * @param   response    A HttpServletResponse object
     */
    @Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        process(request, response);
    }

    /**
     * Handle a stub message request from a client
     *
     * @param   request     A HttpServletRequest object
     * @param   response    A HttpServletResponse object
     * @throws  IOException
     */
    private void process(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try{
            HTTPMessageSession messageScenario = new HTTPMessageSession(request, (MessageErrorHandler)this);

            // getRequestURI includes the context path but never the query string, so routing
            // ignores query parameters.
            String routerKey = request.getRequestURI();

            messageScenario.setRouterKey(routerKey);

            // handle may return null. The responder is only used below after a null check.
            Responder messageResponder = (Responder)MessageHandlerUtil.handle(messageScenario, stubDeploymentManager);

            byte[] response_bytes = null;
            ByteStringWrapper response_filtered = messageScenario.getResponse();
            if(response_filtered != null) {
                response_bytes = response_filtered.getBytes();
            }

            // A null byte array means no response was produced, and the error path is taken.
            if (response_bytes != null) {
                StringBuilder httpBuffer = new StringBuilder();
                // Headers go first, then status, which can replace the content type with text/xml
                // for non-200 codes, then the body. The flush commits the response, so all header
                // and status changes must come before it.
                handleHeaders(messageScenario, response);
                setStatus(messageScenario, response, httpBuffer);
                response.getOutputStream().write(response_bytes);
                response.getOutputStream().flush();

                if (messageResponder != null) {
                    // httpBuffer now holds the status line built by setStatus. It is combined with
                    // the written headers and recorded on the session.
                    String routingHeaders = HttpServletUtil.getHeaders(response, httpBuffer.toString());
                    messageResponder.doResponseHeaderOutput(messageScenario, routingHeaders);
                    messageScenario.setResponseHeaders(routingHeaders);
                }
            } else {
                //return the error
                String errorString = messageScenario.getResponseError();

                // If there is no error string either, nothing is written to the client and the
                // failure is only logged.
                if (errorString != null){
                    setResponseError(errorString, response);
                } else {
                    logMessage("Error occurred when processing a request to " + request.getRequestURI()
                    + ". Check data source settings, any external file references and configuration for possible problems.");
                }
            }
            // always call report, whether or not a response was produced
            ReportingHandler.report(messageScenario);

        } catch(StubException stubExcept) {
            // A StubException skips the report call, and the client receives only what was already
            // written.
            logException(stubExcept);
        }
    }

    /**
     * Configure headers from the message session into the response
     *
     * @param   messageScenario     A HTTPMessageSession object.
     * @param   response            A HttpServletResponse to update with headers
     */
    private void handleHeaders(HTTPMessageSession messageScenario, HttpServletResponse response) {
        String contentType = messageScenario.getResponseContentType();
        if (StringUtil.hasContent(contentType)) {
            response.setContentType(contentType);
        }
        // Handle any additional headers this may send back, using our factory
        IStubHeaderProvider type = (IStubHeaderProvider)messageScenario.getAdditionalHeaders("HTTP");  //$NON-NLS-1$
        if (type != null) {
            StubHTTPHeaderWriter factory = new StubHTTPHeaderWriter(type);
            factory.writeTo(response);
        }
        int contentLength = messageScenario.getResponseContentLength();
        // Zero or negative lengths are not set, so the container decides the length itself.
        if(contentLength > 0) {
            // set content length
            response.setContentLength(contentLength);
        }

    }

    /**
     * Set the response status and record the status line
     *
     * @param   messageScenario     A HTTPMessageSession object.
     * @param   response            A HttpServletResponse to update with the status
     * @param   sBuffer             A StringBuilder that receives the HTTP status line
     */
    private void setStatus(HTTPMessageSession messageScenario, HttpServletResponse response, StringBuilder sBuffer) {
        // set any non "OK" status message that was previously generated with this scenario
        int statusVal = messageScenario.getStatus();
        // The status line looks like "HTTP/1.1 404 Not Found" or "HTTP/1.1 200 OK". For a status
        // of 0 or less, it holds only the number and the response status is left at the container
        // default.
        sBuffer.append(NL_HTTP_11 + " " + statusVal + " "); //$NON-NLS-1$ //$NON-NLS-2$
        // the status code should be greater then zero and defined
        if (statusVal > 0 && statusVal != HttpServletResponse.SC_OK){
            String message = messageScenario.getStatusMessage();
            if (StringUtil.hasContent(message)) {
                response.setStatus(statusVal,  message);;
                sBuffer.append(message);
            } else {
                response.setStatus(statusVal);
            }
            // Every non-200 status forces text/xml, overriding any content type set in
            // handleHeaders.
            response.setContentType(NL_TEXT_XML);
        } else if (statusVal == HttpServletResponse.SC_OK) {
            sBuffer.append(NL_OK);
        }
    }

    /**
     * Set error response string
     *
     * @param   errorString     A stringified error object
     * @param   resp    A HttpServletResponse object
     */
    private void setResponseError(String errorString, HttpServletResponse resp) throws IOException {
        resp.getOutputStream().write(errorString.getBytes("UTF-8"));  //$NON-NLS-1$
        // Error strings are always sent with 404, whatever caused them.
        resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
        resp.setContentType(NL_TEXT_PLAIN_UTF_8);
        resp.getOutputStream().flush();
    }

    /**
     * Write to a log file
     *
     * @param   msg     The message to write
     */
    public void logMessage(String msg) {
    	logger.error(msg);
    }

    /**
     * Write an exception to a log file
     *
     * @param   e   A Java Exception
     *
     */
    public void logException(Exception e) {
    	logger.error(e);
    }

    /**
     * Set the parent server stub deployment manager
     *
     * @param   deploymentManager   Class derived from StubDeploymentManager
     */
    public static void setStubDeploymentManager(StubDeploymentManager deploymentManager) {
        stubDeploymentManager = deploymentManager;
    }

    /**
     * Get the parent server stub deployment manager
     *
     * @return   Class derived from StubDeploymentManager
     */
    public static StubDeploymentManager getStubDeploymentManager() {
        return stubDeploymentManager;
    }

    /**
     * Set the parent server custom transport requests manager
     *
     * @param   transportManager   Class implementing the ICustomTransportMessageListenerManager interface
     */
    public static void setCustomTransportManager(ICustomTransportMessageListenerManager transportManager) {
        customTransportManager = transportManager;
    }

    /**
     * Get the parent server custom transport requests manager
     *
     * @return   Class implementing the ICustomTransportMessageListenerManager interface
     */
    public static ICustomTransportMessageListenerManager getCustomTransportManager() {
        return customTransportManager;
    }

    /**
     * Set the parent server stub server listener
     *
     * @param   stubServerList   Class implementing the IStubServerListener interface
     */
    public static void setStubServerListener(IStubServerListener stubServerList) {
        stubServerListener = stubServerList;
    }

    /**
     * Get the parent server stub server listener
     *
     * @return   Class implementing the IStubServerListener interface
     */
    public static IStubServerListener getStubServerListener() {
        return stubServerListener;
    }

    public static String getURLParameterName(){
    	return "stub";
    }
}
