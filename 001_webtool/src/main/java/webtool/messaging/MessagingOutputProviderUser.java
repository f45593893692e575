package webtool.messaging;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.tool.OutputProvider;

import webtool.mime.MIMEType;
import webtool.tool.ErrorOutputBatchContext;

/**
 * The top level interface to plugin standalone messaging tools as top-level utilities ("outputs")
 * for the Webtool Eclipse UI. This interface is implemented by all of the main Webtool messaging
 * tools and utilities, like the SOAP/HTTP send tool and subclasses, and the JMS tools. But it
 * is also implemented by code used internally by the Webtool Eclipse UI to handle outputs of all
 * sorts, including outputs of data set tools. Therefore, only code that needs access to the public
 * plugin interface <code>OutputProvider</code>, or code that serves as API for other code
 * accessing <code>OutputProvider</code>, should care about this interface.
 * 
 */
public interface MessagingOutputProviderUser
{
    /**
     * These flags only report a capability of the implementing tool. Callers decide how to send or
     * read traffic from them.
     */
    boolean acceptsHTML();
    boolean isOneWay();
    boolean isUsingJMS();
    boolean expectsSOAP();
    
    String getName();
    boolean findErrors( String contents, MIMEType mime, boolean xmlContext );
    String getRouter( ErrorOutputBatchContext ctx );
    
    OutputProvider getTool();

    /**
     * The transformer is chosen by name, and saveTraffic says whether this call should keep the
     * traffic.
     */
    Object transformResponse( ByteStringWrapper response, final String transformerName,
                              boolean saveTraffic );
    /**
     * This may throw InterruptedException, so an interrupt seen while handling the throwable
     * reaches the caller.
     */
    void processException( final Throwable t ) throws InterruptedException;

    MIMEType getOutputType( String name );
}
