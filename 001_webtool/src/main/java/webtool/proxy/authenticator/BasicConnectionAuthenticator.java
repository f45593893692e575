/*
 * Answers a 401 or 407 challenge by resending a copy of the request with a Basic credential built
 * from the stored username and password, then reading the server's reply. If that reply is not
 * another 401 or 407, the header name and value are kept. signRequest then adds the same
 * credential to later requests without waiting for a new challenge.
 */
package webtool.proxy.authenticator;

import com.ellelia.util.Base64;

import java.io.IOException;

import webtool.proxy.AggregateEventHandler;
import webtool.proxy.ConnectionCommunicator;
import webtool.proxy.HTTPMessageHeader;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;

/**
 * File: BasicConnectionAuthenticator.java
 *
 * Purpose: Authenticates a server connection using Basic authentication.
 */
public class BasicConnectionAuthenticator extends ConnectionAuthenticator {
    /**
     * Set together with authHeaderValue only after a successful Basic exchange; signRequest does
     * nothing while it is null.
     */
    private String                 authHeaderName = null;
    private String               authHeaderValue  = null;
    
    /**
     * Constructor for clients that prompt when needed.
     */
    public BasicConnectionAuthenticator( String username, String password )
    {
        super( username, password );
    }

    @Override
	public int getType() {
		return AUTHTYPE_BASIC;
	}

	@Override
	public boolean isMatchingCredentials(String user, String pass, String principal) {
		return isMatchingUsernameAndPassword(user, pass, this);
	}

    @Override
    protected HTTPResponseMessage doAuthenticate( HTTPRequestMessage    request,
                                                  HTTPResponseMessage   originalResponse,
			                           ConnectionCommunicator communicator,
			                           AggregateEventHandler               debug )
    {
        HTTPResponseMessage authedResponse = originalResponse;
        
        try
        {
            // Authorization when the challenge carries a WWW-Authenticate value, otherwise
            // Proxy-Authorization.
            String authorizationName = getAuthorizationHeader( originalResponse );
            String auth = createHeader( username, password );
        
            HTTPRequestMessage requestCopy = 
                createCopyWithoutAuthenticationHeaders( request );
            requestCopy.getHeader().setValue( authorizationName, auth );
            communicator.writeToServer( requestCopy );
            
            authedResponse = communicator.readFromServer();
            
            if ( authedResponse != null )
            {
                if ( ! isAuthorizationResponse( authedResponse ) )
                {
                    authHeaderValue = auth;
                    authHeaderName  = authorizationName;
                }
                // Set whenever a reply arrives, even one that rejects the credential.
                usedHandshake = true;
            }
            else
            {
                // With no reply, or when writing or reading throws, the original challenge
                // response is returned unchanged; the IOException path also aborts the
                // communication.
                authedResponse = originalResponse;
            }
        }
        catch ( IOException ioe )
        {
            final String NL_COULD_NOT_READ = 
                "Failed to Basic authenticate: ";

            debug.logWarning( NL_COULD_NOT_READ + ioe.getMessage() );
            communicator.abortCommunication();
        }
        
        return authedResponse;
    }

    /* (non-Javadoc)
     * @see webtool.proxy.authenticator.ConnectionAuthenticator#signRequest(webtool.proxy.HTTPRequestMessage)
     */
    @Override
    public void signRequest( HTTPRequestMessage request )
    {
        if ( username != null && password != null && authHeaderName != null )
        {
            HTTPMessageHeader header = request.getHeader();
            String auth = header.getValue( authHeaderName );
            // An existing value of the header is left in place rather than replaced.
            if ( auth == null )
            {
                request.getHeader().setValue( authHeaderName, authHeaderValue );
            }
        }
    }
 
	
    /**
     * For example, username "alice" and password "pw" give "Basic " followed by the Base64
     * encoding of "alice:pw".
     */
    static public String createHeader( String username, String password ) {
        return "Basic " + Base64.encode( username + ":" + password );
    }
}
