/*
 * Answers a Negotiate challenge for a service principal rather than a username and password. It
 * asks KerberosUtil for an authorization value for the principal, resends a copy of the request
 * with it and returns the server's reply. Nothing about a successful exchange is stored and
 * signRequest adds no header, so each new 401 or 407 challenge needs a fresh handshake.
 */
package webtool.proxy.authenticator;

import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import java.io.IOException;

import webtool.proxy.AggregateEventHandler;
import webtool.proxy.ConnectionCommunicator;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;
import webtool.security.KerberosUtil;

/**
 * File: KerberosConnectionAuthenticator.java
 *
 * Purpose: Authenticates a server connection using Kerberos authentication.
 */
public class KerberosConnectionAuthenticator extends ConnectionAuthenticator {
    
    /**
     * The only credential; the username and password inherited from the base class stay null.
     */
    private String principal = null;
    
    /**
     * Constructor for clients that prompt when needed.
     */
    public KerberosConnectionAuthenticator( String principal )
    {
    	super();
        this.principal = principal;
    }

    @Override
	public int getType() {
		return AUTHTYPE_KERBEROS;
	}

	@Override
	public boolean isMatchingCredentials(String user, String pass, String principal) {
		// Compares only the principal argument with this.principal; the user and pass arguments
		// are ignored.
		return StringUtil.equals(principal, this.principal);
	}

    @Override
    protected HTTPResponseMessage 
                  doAuthenticate
                      ( HTTPRequestMessage          request,
                        HTTPResponseMessage       response,
			            ConnectionCommunicator communicator,
			            AggregateEventHandler     debug )
    {
        HTTPResponseMessage authedResponse = response;
        
        try
        {
            // With a null principal the challenge response is returned unchanged.
            if ( principal != null )
            {
                authedResponse = doKerberosHandshake( request, response, 
                                                          communicator, debug );
                // Set after the handshake returns, even when it fell back to the original response
                // because the header could not be created.
                usedHandshake = true;
            }
        }
        catch ( IOException ioe )
        {
            // Write and read failures reach here from doKerberosHandshake and abort the
            // communication; failures to build the header are handled inside the handshake without
            // aborting.
            debug.logWarning( "Failed to Kerberos authenticate: " +
                               ioe.getMessage() );

            communicator.abortCommunication();
        }
        
        return authedResponse;
    }

    private HTTPResponseMessage 
                doKerberosHandshake( HTTPRequestMessage request, 
                                     HTTPResponseMessage response, 
                                     ConnectionCommunicator communicator,
                                     AggregateEventHandler debug     )
                    throws IOException
    {
        HTTPResponseMessage oldResponse = response;
        String authorizationName = getAuthorizationHeader( response );
        HTTPResponseMessage authedResponse = null;
        
        try
        {
            String auth = KerberosUtil.getKerberosAuthenticationHeader(principal);
            HTTPRequestMessage requestCopy =
                createCopyWithoutAuthenticationHeaders( request );
            // The copy is null only for a null request; then an error is logged and nothing is
            // sent.
            if ( requestCopy != null )
            {
	            requestCopy.getHeader().setValue( authorizationName, auth );
	            communicator.writeToServer( requestCopy );
	            authedResponse = communicator.readFromServer();
            }
            else
            {
            	debug.logError
            		( "Failed to create copy of request" );
            }
        }
        catch ( DetailedMessageException dme )
        {
        	debug.logError
        		( "Exception while getting Kerberos authentication header: " +
        		  dme.getDetailedMessage() );
        }

        // Any path that got no reply, including a failed header build or a missing copy, falls
        // back to the original challenge response.
        if ( authedResponse == null )
        {
            authedResponse = oldResponse;
        }

        return authedResponse;
    }
    
    /* (non-Javadoc)
     * @see webtool.proxy.authenticator.ConnectionAuthenticator#signRequest(webtool.proxy.HTTPRequestMessage)
     */
    @Override
    public void signRequest( HTTPRequestMessage request )
    {
        // Kerberos requires no transmission of credentials on open connection
    }
}
