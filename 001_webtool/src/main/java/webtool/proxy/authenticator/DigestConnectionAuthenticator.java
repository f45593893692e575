/*
 * Answers a Digest challenge by building an authorization value from the username, password,
 * request method, request address and the server's challenge, then resending a copy of the request
 * with it and reading the reply. When the reply is not another 401 or 407, the DigestAuthenticator
 * and header name are kept. signRequest then points that authenticator at each later request's
 * address and method and adds a freshly created header, so later requests are signed without a new
 * challenge.
 */
package webtool.proxy.authenticator;

import com.ellelia.util.StringUtil;

import java.io.IOException;

import webtool.net.DigestAuthenticator;
import webtool.proxy.AggregateEventHandler;
import webtool.proxy.ConnectionCommunicator;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;

/**
 * File: DigestConnectionAuthenticator.java
 *
 * Purpose: Authenticates a server connection using Digest authentication.
 */
public class DigestConnectionAuthenticator extends ConnectionAuthenticator {
    /**
     * Null until a Digest exchange succeeds; while it is null, signRequest leaves requests
     * untouched.
     */
    private DigestAuthenticator authenticator   = null;
    private String              authHeaderName = null;
    
    /**
     * Constructor for clients that prompt when needed.
     */
    public DigestConnectionAuthenticator( String username, String password )
    {
        super( username, password );
    }

    @Override
	public int getType() {
		return AUTHTYPE_DIGEST;
	}

	@Override
	public boolean isMatchingCredentials(String user, String pass, String principal) {
		return isMatchingUsernameAndPassword(user, pass, this);
	}

    @Override
    protected HTTPResponseMessage
                   doAuthenticate
                       ( HTTPRequestMessage          request,
                         HTTPResponseMessage       response,
			             ConnectionCommunicator communicator,
			             AggregateEventHandler     debug    )
    {
        HTTPResponseMessage authedResponse = response;

        try
        {
            // Without a username no exchange takes place and the challenge response is returned as
            // is.
            if ( username != null )
            {
                authedResponse = doDigestHandshake( request, response,
                                                       communicator, debug );
                // Set after any completed exchange, accepted or rejected; skipped when the
                // handshake throws.
                usedHandshake = true;
            }
        }
        catch ( IOException ioe )
        {           
            final String NL_COULD_NOT_READ = 
                "Failed to Digest authenticate: ";

            // On a write or read failure the warning is logged, the communication aborted, and the
            // original challenge response returned.
            debug.logWarning( NL_COULD_NOT_READ + ioe.getMessage() );
            communicator.abortCommunication();
        }
        
        return authedResponse;
    }

    private HTTPResponseMessage 
            doDigestHandshake( HTTPRequestMessage request, 
                               HTTPResponseMessage response,
                               ConnectionCommunicator communicator,
                               AggregateEventHandler  debug )
            throws IOException
    {
        HTTPResponseMessage oldResponse = response;
        
        String method = request.getMethod();
        String path   = request.getRequestAddress();
        String pass   = StringUtil.getNotNullString(password);
        DigestAuthenticator digestAuthenticator = 
        	new DigestAuthenticator( username, pass, method, path );
        
        // The two names are paired: a WWW-Authenticate challenge gives WWW-Authenticate and
        // Authorization, otherwise Proxy-Authenticate and Proxy-Authorization.
        String authorizationName = getAuthorizationHeader( response );
        String authenticateName = getAuthenticateHeader( response );
        
   		String authorizationValue = response.getHeader().getValue( authenticateName );
   		
   		// The challenge read from the 401 or 407 reply is passed to createHeader to build the
   		// authorization value.
   		String auth = digestAuthenticator.createHeader( authorizationValue );

        HTTPRequestMessage requestCopy =
            createCopyWithoutAuthenticationHeaders( request );
        requestCopy.getHeader().setValue( authorizationName, auth );
        communicator.writeToServer( requestCopy );
        
        HTTPResponseMessage authedResponse = communicator.readFromServer();

        if ( authedResponse != null )
        {
            if ( ! isAuthorizationResponse( authedResponse ) )
            {
                authenticator   = digestAuthenticator;
                authHeaderName = authorizationName;
            }
        }
        else
        {
            // No reply from the server leaves the original challenge response as the result.
            authedResponse = oldResponse;
        }

        return authedResponse;
    }
    
    @Override
    public void signRequest( HTTPRequestMessage request )
    {
        if ( authenticator != null )
        {
            authenticator.setURI( request.getRequestAddress() );
            authenticator.setMethod( request.getMethod() );
            
            // Unlike Basic, the header is set without first checking whether the request already
            // has one.
            request.getHeader().
                setValue( authHeaderName, authenticator.createHeader() );
        }
    }
}
