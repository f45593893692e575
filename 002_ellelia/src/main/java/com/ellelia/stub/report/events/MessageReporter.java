package com.ellelia.stub.report.events;

import com.ellelia.net.TransportMessage;
import com.ellelia.stub.MessageSession;
import com.ellelia.util.DetailedMessageException;

/**
 * Generic interface meant for different types of reporters.
 *  
 */
public interface MessageReporter {
    
/**
 * Marks a report carrying the failure output of a message session.
 */
public static final String NL_PROP_FAILURE = "failures";

/**
 * Type value sent for failure reports.
 */
public static final String NL_PROP_RESULT = "result";

/**
 * Marks a report of a response error.
 */
public static final String NL_PROP_ERROR = "error";

/**
 * Returned when a response message is reported from the Stub.
 */
public static final String NL_PROP_RESPONSE = "response";

public static final String NL_PROP_INFO = "info";

/**
 * Marks a proxy response message.
 */
public static final String NL_PROP_PROXY_RESPONSE = "proxy_respose";

/**
 * Type value sent for proxy response messages.
 */
public static final String NL_PROP_PROXY_RESPONSE2 = "proxy_response";

/**
 * Returned when a request message is reported from the Stub.
 */
public static final String NL_PROP_REQUEST = "request";
/**
 * Marks a proxy request. Like a request, it also gets the charset property and the request origin
 * as its destination.
 */
public static final String NL_PROP_PROXY_REQUEST = "proxy_request";

/**
 * Returned when the reporting activity is unaware of the type
 * of message being reported.
 */
public static final String NL_PROP_UNKNOWN = "unknown";

public static final String NL_STUB_NAME = "request";

/**
 * Message header, used when the Stub is not responding to an
 * external SQL driver.
 */
public static final String NL_PROP_HEADERS = "Headers";

/**
 * Name of the responder that generated the report.
 */
public static final String NL_PROP_RESPONDER = "responder";

/**
 * The name of the originating Stub for a particular service.
 */
public static final String NL_PROP_STUB_NAME = "stub_name";

/**
 * Sent with the same value as stub_name, the virtual asset name.
 */
public static final String NL_PROP_ASSET_NAME = "asset_name";
/**
 * Virtual asset id, set only when the session provides one.
 */
public static final String NL_PROP_ASSET_ID = "asset_id";

/**
 * Used to specify the charset of a reported request. This string
 * will not be populated if the character encoding is unknown.
 */
public static final String NL_PROP_CHARSET = "charset";

/**
 * The type of message being reported (request, response, or
 * error), or whether the report contains a failure with a
 * successful response. Or if it was a proxy response/request.
 */
public static final String NL_PROP_TYPE = "type";

/**
 * The iteration of the Stub. This string will not be populated
 * if it cannot be specified by the message session.
 */
public static final String NL_PROP_ITERATION = "iteration";

/**
 * The address of the transport source used to generate a
 * report message. This string will not be populated if it cannot
 * be specified by the responder of the Stub.
 */
public static final String NL_PROP_DESTINATION = "destination";

/**
 * Specifies the hostname of the client accessing the Stub, will be
 * properly populated for HTTP Stub and Proxy. This string will not be
 * populated for other protocol responders.
 */
public static final String NL_CLIENT_HOSTNAME = "client_hostname";

/**
 * Client IP address, set only for HTTP message sessions, alongside client_hostname.
 */
public static final String NL_CLIENT_IP = "client_ip";

    /**
     * Reports response, response error and failure output, each as a separate message.
     */
    public void report( MessageSession ms );

    /**
     * The type becomes a boolean property set to true on the message.
     */
    public void report( TransportMessage tm, MessageSession ms, String type );

    public void report( String content, String type, MessageSession ms );

    /**
     * Must succeed before any report sends anything; isStarted() shows whether it did.
     */
    public void init() throws DetailedMessageException;

    public void close();
    
    public boolean isStarted();
}
