package webtool.proxy.authenticator;

import com.ellelia.util.StringUtil;

import java.util.Collection;
import java.util.Vector;

import webtool.proxy.AggregateEventHandler;
import webtool.proxy.ConnectionCommunicator;
import webtool.proxy.HTTPMessage;
import webtool.proxy.HTTPMessageFactory;
import webtool.proxy.HTTPMessageHeader;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;

/**
 * File: ConnectionAuthenticator.java
 *
 * Purpose: Authenticates server connections.
 */
public abstract class ConnectionAuthenticator {
	
	protected String username        = null;
    protected String password        = null;
    /**
     * This is reset at the start of every authenticate call, and only subclasses set it to true.
     */
    protected boolean usedHandshake  = false;
    
    /**
     * Constructor for clients that don't know username, password.
     */
    public ConnectionAuthenticator()
    {
        this( null, null );
    }

    /**
     * Constructor for clients that prompt when needed.
     */
    public ConnectionAuthenticator( String username, String password )
    {
        this.username = username;
        this.password = password;
    }

    public String getUsername () {
    	return username;
    }
    
    public String getPassword () {
    	return password;
    }
    
    public boolean usedHandshake()
    {
        return usedHandshake;
    }
    
    /**
     * Creates a copy of the request just for the purpose of communicating
     * with the server - without authentication headers.
     *
     * @param msg              HTTP Request message being transmitted.
     * @return a copy of the passed request message, with all of its 
     *         authentication related headers removed.
     */
    public HTTPRequestMessage
           createCopyWithoutAuthenticationHeaders( HTTPRequestMessage msg )
    {
        // A null message gives a null copy.
        HTTPRequestMessage requestCopy = null;
        
        if ( msg != null )
        {
            // The copy is built from the raw header text, and the cast assumes that text is a
            // request.
            requestCopy = 
                (HTTPRequestMessage)
                    HTTPMessageFactory.getHTTPMessage
                        ( msg.getHeader().getRawHeader() ); 

            requestCopy.setBody( msg.getBody() );
            // Only Proxy-Authenticate and WWW-Authenticate are removed. Authorization headers stay
            // for the subclass to set.
            stripAllAuthHeaders( requestCopy.getHeader() );
        }
        
        return requestCopy;
    }

    /**
     * Authenticates a Conversation if an Authentication Request is sent
     * by the Remote Server.
     *
     * @param communicator     Communicator used to exchange messages
     *                         with the server.
     * @param debug            What to use to display SocketAgent debug.
     * @return Response from the server - could be a success or another
     *         Authentication Request with a new challenge.
     */
    public HTTPResponseMessage
            authenticate( HTTPRequestMessage     request,
                          HTTPResponseMessage    response,
	                      ConnectionCommunicator communicator,
	                      AggregateEventHandler        debug )
    {
        // This is reset first, so a pass-through call reports that no handshake was used.
        usedHandshake = false;
        HTTPResponseMessage authedResponse = response;
        
        // Only a 401 or 407 paired with a non-null request reaches the subclass. Anything else is
        // returned unchanged.
        if ( isAuthorizationResponse( response ) && request != null )
        {
			authedResponse = doAuthenticate( request, response,
			                                        communicator, debug );
        }
        
        return authedResponse;
    }

    protected abstract HTTPResponseMessage 
                           doAuthenticate( HTTPRequestMessage request, 
                                           HTTPResponseMessage response,
                                           ConnectionCommunicator communicator, 
                                           AggregateEventHandler debug );

    
    
    /**
     * Adds any authentication credentials an initial reply to a request.
     *
     * @param request Request received from the browser to be forwarded to the server
     */
    public abstract void signRequest( HTTPRequestMessage request );
    
    /**
     * Look up the type of authentication using the generic AUTHTYPE_* int.
     * 
     * @return an int representing the authentication type.
     */
	public abstract int getType();
	
	/**
	 * isMatchingCredentials() returns true if the ConnectionAuthenticator's
	 * credentials match the provided ones.
	 * 
	 * @param username - Username potentially associated with authenticator.
	 * @param password - Password potentially associated with authenticator.
	 * @param servicePrincipal - Service Principal associated with authenticator.
	 * 
	 * @return true if the ConnectionAuthenticator's credentials match the
	 * provided ones.
	 */
	public abstract boolean isMatchingCredentials( String username, 
	                                               String password, 
	                                               String servicePrincipal );

    ////////////////
    // Static methods

    public static boolean isAuthorizationResponse( HTTPResponseMessage msg )
    {
        boolean isAuthorizationResponse = false;
        
        if ( msg != null )
        {
			int code = msg.getResponseCode();
			// 401 is a site challenge and 407 is a proxy challenge.
			isAuthorizationResponse = ( code == 401 || code == 407 );
        }

        return isAuthorizationResponse;
	}

    public static boolean isProxyAuthorizationResponse( HTTPResponseMessage msg )
    {
        boolean isAuthorizationResponse = false;
        
        if ( msg != null )
        {
			int code = msg.getResponseCode();
			isAuthorizationResponse = ( code == 407 );
        }
        
        return isAuthorizationResponse;
	}

	/**
	 * This overload is for generic messages, and it always returns false for requests.
	 */
	public static boolean isAuthorizationResponse( HTTPMessage msg )
	{
        boolean isAuthorizationResponse = false;
        
		if ( msg != null && msg.isResponse() )
		{
			isAuthorizationResponse = 
			    isAuthorizationResponse( (HTTPResponseMessage)msg );
		}

		return isAuthorizationResponse;
	}

	public static void stripAllAuthHeaders( HTTPMessageHeader header )
	{
		// Each removal is repeated until getValue finds nothing, so every occurrence of the name
		// is gone.
		while( header.getValue( "Proxy-Authenticate" ) != null )
		{
			header.removePair( "Proxy-Authenticate" );
		}

		while( header.getValue( "WWW-Authenticate" ) != null )
		{
			header.removePair( "WWW-Authenticate" );
		}
	}

	public static boolean isSiteLoginRequest( HTTPResponseMessage msg )
	{
        boolean isSiteLoginRequest = false;
        
        // A 407 that carries only Proxy-Authenticate gives false here.
        if ( msg != null && isAuthorizationResponse( msg ) )
        {
			HTTPMessageHeader header = msg.getHeader();
			String wwwAuth = header.getValue( "WWW-Authenticate" );
			isSiteLoginRequest = StringUtil.hasContent(wwwAuth);
        }

        return isSiteLoginRequest;
	}

	public static boolean isProxyLoginRequest( HTTPResponseMessage msg )
	{
        boolean isSiteLoginRequest = false;
        
        if ( msg != null && isAuthorizationResponse( msg ) )
        {
			HTTPMessageHeader header = msg.getHeader();
			String proxyAuth = header.getValue( "Proxy-Authenticate" );
			isSiteLoginRequest = StringUtil.hasContent(proxyAuth);
        }

        return isSiteLoginRequest;
	}
    
    public static Collection<String>
	getAuthenticationHeaderValues( HTTPResponseMessage response )
	{
    	// A null response gives an empty collection. Proxy-Authenticate values are used only when
    	// there is no WWW-Authenticate value.
    	Vector<String> types = new Vector<String>();
    	
    	if ( response != null )
    	{
    		HTTPMessageHeader header = response.getHeader();
    		types = header.getValues( "WWW-Authenticate" );
    		
    		if ( types.isEmpty() )
    		{
    			types = header.getValues( "Proxy-Authenticate" );
    		}
    	}
		return types;
	}	
	
	public static
    Collection<Integer> getAuthenticationTypes(HTTPResponseMessage response)
	{
		Collection<Integer> types = new Vector<Integer>();
		Collection<String> authHeaders = getAuthenticationHeaderValues(response);

		// Matching is by case-insensitive prefix in header order. Unknown schemes are skipped and
		// duplicates are kept, so "Basic realm=x" yields AUTHTYPE_BASIC.
		for ( String header: authHeaders )
		{
			if ( StringUtil.startsWithIgnoreCase(header,AUTHNAME_BASIC) )
			{
				types.add( AUTHTYPE_BASIC );
			}
			else if ( StringUtil.startsWithIgnoreCase( header, AUTHNAME_DIGEST ) )
			{
				types.add( AUTHTYPE_DIGEST );
			}
			else if ( StringUtil.startsWithIgnoreCase( header, AUTHNAME_NEGOTIATE ) )
			{
				types.add( AUTHTYPE_KERBEROS );
			}
			else if ( StringUtil.startsWithIgnoreCase( header, AUTHNAME_NTLM ) )
			{
				types.add( AUTHTYPE_NTLM );
			}
		}
		
		return types;
	}

	public static String getAuthorizationHeader(HTTPRequestMessage request)
	{
		String authorization = null;
		
		if ( request != null )
		{
			HTTPMessageHeader header = request.getHeader();
			authorization = header.getValue( "Authorization" );
			
			// Proxy-Authorization is read only when Authorization is missing or empty.
			if ( ! StringUtil.hasContent( authorization ) )
			{
				authorization = header.getValue( "Proxy-Authorization" );
			}
		}

		return authorization;
	}

	public static boolean isSuccessfulLogin( HTTPRequestMessage request, 
	                                         HTTPResponseMessage response )
	{
		String authorization = null;
		boolean isAuthorizationResponse = false;
		
		if ( request != null && response != null )
		{
			authorization = getAuthorizationHeader( request );
			isAuthorizationResponse = isAuthorizationResponse( response );
		}

		// This is true when the request carried credentials and the reply is not a challenge. A
		// null argument gives false.
		return StringUtil.hasContent(authorization) && ( ! isAuthorizationResponse );
	}

	public static String getAuthenticateHeader( HTTPResponseMessage msg )
	{
		String authenticateHeader = null;
		
		if ( msg != null )
		{
			// Any response without WWW-Authenticate content maps to the proxy header name,
			// including one that is not a challenge.
			if ( isSiteLoginRequest( msg ) )
			{
				authenticateHeader = "WWW-Authenticate";
			}
			else
			{
				authenticateHeader = "Proxy-Authenticate";
			}
		}

		return authenticateHeader;
	}

	public static String getAuthorizationHeader( HTTPResponseMessage msg )
	{
		String authorizationHeader = null;
		
		if ( msg != null )
		{
			// This follows the same rule as getAuthenticateHeader, so the request header matches
			// the challenge type.
			if ( isSiteLoginRequest( msg ) )
			{
				authorizationHeader = "Authorization";
			}
			else
			{
				authorizationHeader = "Proxy-Authorization";
			}
		}

		return authorizationHeader;
	}

	  //
	 // Utility functions
	//


	static boolean isMatchingUsernameAndPassword( String username, 
	                                              String password, 
	                                              ConnectionAuthenticator aAuth )
	{
		boolean isMatch = false;
	
		// A null authenticator never matches. Otherwise both username and password must be equal.
		if ( aAuth != null )
		{
			isMatch = StringUtil.equals(username, aAuth.getUsername());
			isMatch &= StringUtil.equals(password, aAuth.getPassword());            
		}
		
		return isMatch;
	}

	// Authentication type defined as being contained within Authentication header
	private static final String AUTHNAME_BASIC     = "Basic";
	private static final String AUTHNAME_DIGEST    = "Digest";
	private static final String AUTHNAME_NEGOTIATE = "Negotiate";
	private static final String AUTHNAME_NTLM      = "NTLM";

	// Generic Authentication Types
	public static final int AUTHTYPE_BASIC      = 0;
	public static final int AUTHTYPE_NTLM       = 1;
	public static final int AUTHTYPE_KERBEROS   = 2;
	public static final int AUTHTYPE_DIGEST     = 3;
}
