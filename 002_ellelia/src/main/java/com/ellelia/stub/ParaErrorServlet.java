package com.ellelia.stub;

import com.ellelia.net.StubMessageContext;
import com.ellelia.stub.deployment.StubDeploymentManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;

/**
 * Servlet to handle error reporting to client
 *
 */
public class ParaErrorServlet extends HttpServlet implements MessageErrorHandler {
    /**
     * Path segment of this servlet's mapping. The original request URL is cut just before it.
     */
    private static final String NL_ERROR_SERVLET_PATTERN = "_ParasoftErrorServlet"; //$NON-NLS-1$

    private static final String NL_TEXT_PLAIN_UTF_8 = "text/plain; charset=UTF-8"; //$NON-NLS-1$

    private static final String NL_LOG = "ParaErrorServlet.log"; //$NON-NLS-1$

    private static final String NL_LAYOUT = "[%p] %m at %l%n"; //$NON-NLS-1$

    private static final Layout LAYOUT = new PatternLayout(NL_LAYOUT);

    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ParaErrorServlet.class.getName());

    public ParaErrorServlet() {
        super();
        
        // If the log file cannot be opened, construction still succeeds and messages only go to
        // the logger's other appenders.
        try {
        	logger.setLevel(Level.ALL);
        	FileAppender fileAppender = null; 
			fileAppender = new FileAppender(LAYOUT,NL_LOG);
            logger.addAppender(fileAppender);
        } catch (IOException e) {
        }
    }

    /**
     * Handle POST requests
     *
     * @param   request     A HttpServletRequest object
     * @param   response    A HttpServletResponse object
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HTTPMessageSession messageScenario = new HTTPMessageSession(request, (MessageErrorHandler)this);  

        //Generate the target path for the router key
        String uri = request.getRequestURL().toString();
        String tempRequestURL = (request.getRequestURL().toString().substring(0, uri.indexOf(NL_ERROR_SERVLET_PATTERN) - 1));
        // The container sets these forward attributes to the URI and query of the request that was
        // forwarded here. That URI, not this servlet's path, is used as the router key.
        String newRequestPath = (String)request.getAttribute("javax.servlet.forward.request_uri");  //$NON-NLS-1$
        String queryString = (String)request.getAttribute("javax.servlet.forward.query_string");  //$NON-NLS-1$

        //Set router key and target path
        messageScenario.setRouterKey(newRequestPath);
        messageScenario.setRequestOrigin(tempRequestURL + newRequestPath);

        StubDeploymentManager mgr = ParaServlet.getStubDeploymentManager();

        // The manager is null until ParaServlet has been initialised or given one. In that case a
        // generic "cannot respond" message naming the original path and query is used instead.
        if (mgr != null) {
            MessageHandlerUtil.errorMessage(messageScenario, mgr.getStubDeploymentConfiguration().getStubConfigurations(),
                mgr.getStubDeploymentConfiguration().getGlobalProxyConfigurations().getConfigurations());
        } else {
            messageScenario.setResponseError(StubConstants.get("connot.respond", newRequestPath +
                (queryString == null ? "" : "?" + queryString))); //$NON-NLS-1$ //$NON-NLS-2$
        }

        messageScenario.setStubMessageContext(new StubMessageContext<>());
        String errorString = messageScenario.getResponseError();
        setResponseError(errorString, response);
    }

    /**
     *
     * Handle GET requests by processing the request as a POST
     *
     * @param   request     A HttpServletRequest object
     * @param   response    A HttpServletResponse object
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET, PUT and DELETE all follow the same path as POST.
        doPost(request, response);
    }

    /**
     *
     * Handle PUT requests by processing the request as a POST
     *
     * @param   request     A HttpServletRequest object
     * @param   response    A HttpServletResponse object
     */
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     *
     * Handle DELETE requests by processing the request as a POST
     *
     * @param   request     A HttpServletRequest object
     * @param   response    A HttpServletResponse object
     */
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     * Write to a log file
     *
     * @param   msg The message to write
     *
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
     * Set error response string
     *
     * @param   errorString     A stringified error object
     * @param   resp    A HttpServletResponse object
     */
    private void setResponseError(String errorString, HttpServletResponse resp) throws IOException {
        // The body is encoded as UTF-8 to match the charset declared in the content type.
        resp.getOutputStream().write(errorString.getBytes("UTF-8"));  //$NON-NLS-1$
        resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
        resp.setContentType(NL_TEXT_PLAIN_UTF_8);
        resp.getOutputStream().flush();
    }
}
