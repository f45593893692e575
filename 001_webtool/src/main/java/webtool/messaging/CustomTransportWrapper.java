/*
 * Sends a request through the user's custom transport extension, adapting the tool's byte/string
 * wrapper to the extension's message interface and back again. invoke takes the transport and the
 * selected configuration from CustomTransportProperties and gets a connection, reusing one the
 * batch context holds from an earlier keep-alive call. It then connects, invokes, logs the
 * exchange and copies header and content-type details into a MessagingToolContext. Connections are
 * cached in the context under the string form of the transport class and are closed and removed
 * after each call unless the configuration asks to keep them alive. Failures while creating,
 * connecting or invoking are reported to the context and give a null result.
 */
package webtool.messaging;

import com.ellelia.api.ICustomMessage;
import com.ellelia.api.transport.CustomTransportConfiguration;
import com.ellelia.api.transport.ICustomConnection;
import com.ellelia.api.transport.ICustomTransport;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import webtool.tool.ErrorOutputBatchContext;

/**
 * Wraps call to the custom transport extension.
 */
public class CustomTransportWrapper implements TransportSender {

    private static final String NL_TEXT_XML = "text/xml"; //$NON-NLS-1$
    private CustomTransportProperties props;
    private SoapLogConfiguration logConfig;

    public CustomTransportWrapper(CustomTransportProperties props, SoapLogConfiguration logConfig) {
        this.props = props;
        this.logConfig = logConfig;
    }

    @Override
    public ByteStringWrapper invoke(ByteStringWrapper request, ErrorOutputBatchContext eobContext) throws com.ellelia.util.DetailedMessageException {
        final ICustomTransport userTransport = props.getTransport();
        // Built before the null check and wraps whatever getSelectedConfig returns, which is the
        // first entry when the index is out of range.
        final CustomTransportConfiguration transportConfig = new CustomTransportConfiguration(props.getSelectedConfig());
        if(userTransport != null) {
          ICustomConnection connection = null;
          
          // The cache key is the transport's class string, so all calls in the same context share
          // one connection per transport class.
          connection = (ICustomConnection)eobContext.get(userTransport.getClass().toString());
          if(connection == null) {
          Logger.getLogger().debug("Creating new connection"); //$NON-NLS-1$
            try {
              connection = userTransport.createNewConnection(transportConfig);
            } catch(Throwable e) {
              String st = getStackTrace(e);
              // A creation failure puts the stack trace in the reported message and ends the call
              // with null.
              eobContext.report(new DetailedMessageException(e, e.getMessage(), MessagingConstants.get("error.invoking.extension.1", userTransport.getClass(), st)), true);
              return null;
            }
            // A null connection is only logged; the call goes on and the transport's invoke
            // receives null.
            if(connection == null) {
            Logger.getLogger().debug("userTransport.createNewConnection() returned null"); //$NON-NLS-1$
            }
          } else {
          Logger.getLogger().debug("Reusing existing connection " + Util.debug(connection)); //$NON-NLS-1$
          }
          // The request adapter reads and writes straight through to the request wrapper, and it
          // starts with text/xml and no headers.
          final ICustomMessage<?> requestMessage = getMessage(request);
          try {
            // connect runs on every call, including when the connection came from the cache.
            if(connection != null) {
        connection.connect(transportConfig, eobContext);
      }
          } catch(Throwable e) {
            String st = getStackTrace(e);
            eobContext.report(new DetailedMessageException(e, e.getMessage(), MessagingConstants.get("error.invoking.extension.2", userTransport.getClass(), st)), true);
            return null;
          }
          // Because the connection is stored before invoke, a kept-alive connection stays cached
          // even if invoke throws.
          if (transportConfig != null && transportConfig.isConnectionKeepAlive())
          {
            Logger.getLogger().debug("Storing connection " + Util.debug(connection) + " for reuse"); //$NON-NLS-1$ //$NON-NLS-2$
            eobContext.put(userTransport.getClass().toString(), connection);
          }
          try {
            Logger.getLogger().debug("invoking userTransport.invoke()"); //$NON-NLS-1$
            long sendTime = System.currentTimeMillis();
            final ICustomMessage<?> responseMessage = userTransport.invoke(connection, transportConfig, requestMessage, eobContext);
            long receiveTime = System.currentTimeMillis();
            if (logConfig != null) {
              // Logged after invoke, so any headers the transport set on the request adapter
              // during invoke are included.
              logConfig.logOutgoing(requestMessage.getHeaders(), request, sendTime, sendTime);
            }
            Logger.getLogger().debug("userTransport.invoke() was invoked and it returned " + responseMessage); //$NON-NLS-1$ 
            // A null response message becomes a null result.
            final ByteStringWrapper response = getMessage(responseMessage);
            if(eobContext instanceof MessagingToolContext) {
              MessagingToolContext mtc = (MessagingToolContext)eobContext;
              mtc.setRequestHTTPHeaders(requestMessage.getHeaders());
              mtc.setRequestContentType(requestMessage.getContentType());
  
              // Response details are recorded only when there is a response and logging is
              // configured.
              if(responseMessage != null && logConfig != null) {
        logConfig.logIncoming(response, receiveTime, receiveTime);
                mtc.setResponseHTTPHeaders(responseMessage.getHeaders());
                mtc.setResponseContentType(responseMessage.getContentType());
                mtc.setResponseCharEncoding(responseMessage.getCharacterEncoding());
              }
            }
            // The finally block still runs before this returns and closes the connection unless
            // keep-alive is set.
            return response;
           } catch(Throwable e) {
            String st = getStackTrace(e);
            // An invoke failure is reported, and after cleanup the method falls through to return
            // null.
            eobContext.report(new DetailedMessageException(e, e.getMessage(), MessagingConstants.get("error.invoking.extension", userTransport.getClass(), st)), false); //$NON-NLS-1$
           } finally {
             try {
           if(connection != null) {
             if (transportConfig != null && transportConfig.isConnectionKeepAlive()) {
               Logger.getLogger().debug("Leaving connection open"); //$NON-NLS-1$
             } else {
               // The cache entry is removed before closing, so later calls in this context create
               // a new connection instead of reusing the closed one.
               eobContext.put(userTransport.getClass().toString(), null);
               Logger.getLogger().debug("Closing connection"); //$NON-NLS-1$
               connection.close(eobContext);
             }
           }
         } catch(Throwable e) {
        String st = getStackTrace(e);
        // A close failure is reported but does not replace a response that has already been
        // computed.
        eobContext.report(new DetailedMessageException(e, e.getMessage(), MessagingConstants.get("error.invoking.extension.close", userTransport.getClass(), st)), false); //$NON-NLS-1$
      }
       }
        }
        return null;
    }

  /**
   * Renders the full stack trace of e as a string; closing the PrintWriter flushes it into the
   * StringWriter.
   */
  private static String getStackTrace(Throwable e) {
    final StringWriter writer = new StringWriter();
    final PrintWriter pw = new PrintWriter(writer);
    e.printStackTrace(pw);
    pw.close();
    return writer.toString();
  }
  
  private ICustomMessage<?> getMessage(final ByteStringWrapper message) {
      // The body getters and setters act directly on message, while content type and headers live
      // only in this adapter.
      return new ICustomMessage<Object>() {
          private String contentType = NL_TEXT_XML;
        // The TreeMap keeps header names sorted, so getHeaderNames and getHeaders list them in key
        // order.
        private Map<String, Object> headers = new TreeMap<String, Object>();
          
          @Override
          public byte[] getBodyBytes() {
              return message.getBytes();
          }
          
        public String getBodyString() {
              return message.getString();
          }
          
          @Override
          public String getContentType() {
              return contentType;
          }

          public Object getHeaderField(String name) {
              return headers.get(name);
          }

          public Collection<String> getHeaderNames() {
              return headers.keySet();
          }

          @Override
          public String getHeaders() {
              return HTTPTransportHeaderConstructor.toString(headers);
          }

          @Override
        public String toString() {
              return getBodyString();
          }

          @Override
          public String getCharacterEncoding() {
              // The encoding always comes from the wrapped message.
              return message.getCharacterEncoding();
          }

          public void setBodyBytes(byte[] content) {
              message.setBytes(content);
          }

          public void setBodyString(String content) {
              message.setString(content);
          }

          public void setCharacterEncoding(String charset) {
          }

          public void setContentType(String mimeType) {
              contentType = mimeType;
          }

          public void setHeader(String key, Object value) {
              headers.put(key,value);
          }
      };
    }

    /**
     * Copies the body bytes and character encoding into a new wrapper; null in gives null out.
     */
    public ByteStringWrapper getMessage(final ICustomMessage<?> message) {
        if (message == null) {
            return null;
        }
        return new ByteStringWrapper(message.getBodyBytes(), message.getCharacterEncoding());
    }
}
