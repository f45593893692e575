/*
 * Holds candidate authenticators and settles on one of them the first time a 401 or 407 reply must
 * be answered. Until a choice exists, doAuthenticate tries each candidate in the order added. It
 * keeps the first one whose reply is neither 401 nor 407, or an
 * UnauthenticatedConnectionAuthenticator if none succeeds, and then empties the candidate list.
 * After that, signRequest, getType, the credential getters and usedHandshake all pass straight to
 * the chosen authenticator; before a choice they return -1, false or null.
 */
package webtool.proxy.authenticator;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import webtool.proxy.AggregateEventHandler;
import webtool.proxy.ConnectionCommunicator;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;

/**
 * File: AggregateConnectionAuthenticator.java
 *
 * Purpose: Authenticates a server connection using aggregation
 */
public class AggregateConnectionAuthenticator extends ConnectionAuthenticator {
    /**
     * The authenticator chosen by authenticateWithPossibleAuthenticators. It is null until the
     * first authentication attempt, and during that attempt it points at whichever candidate is
     * being tried.
     */
    private ConnectionAuthenticator authenticator       = null;
    /**
     * Candidates in the order addAuthenticator received them, which is the order they are tried.
     * The list is emptied after the first selection, so candidates added after a choice exists are
     * never tried.
     */
    private Collection<ConnectionAuthenticator> authenticators = new LinkedList<ConnectionAuthenticator>();
    
    public void addAuthenticator( ConnectionAuthenticator auth )
    {
	authenticators.add( auth );
    }

    @Override
    protected HTTPResponseMessage doAuthenticate( HTTPRequestMessage   request,
					                       HTTPResponseMessage  response,
					                       ConnectionCommunicator communicator,
					                       AggregateEventHandler        debug )
    {
        HTTPResponseMessage authenticatedResponse = null;

        if ( authenticator != null )
        {
            authenticatedResponse =
                authenticator.authenticate( request, response, 
                                            communicator, debug );
        }
        else // authenticator == null - Figure out which authenticator to use
        {
            authenticatedResponse =
                authenticateWithPossibleAuthenticators( request, response,
                                                        communicator, debug );
        }

        return authenticatedResponse;
    }

    private HTTPResponseMessage
               authenticateWithPossibleAuthenticators
                  ( HTTPRequestMessage          request,
                    HTTPResponseMessage       response,
                    ConnectionCommunicator communicator,
                    AggregateEventHandler     debug )
    {
        HTTPResponseMessage authenticatedResponse = null;
        
        boolean authenticated = false;
        Iterator<ConnectionAuthenticator> it = authenticators.iterator();

        // Stops at the first success. Each candidate gets the same original request and challenge
        // response, not the previous candidate's reply. For example, with Digest then Basic, Basic
        // is tried only if Digest's reply is 401 or 407; if Digest's reply is 200, Basic is never
        // called.
        while ( it.hasNext() && ! authenticated )
        {
            authenticator = (ConnectionAuthenticator) it.next();

            authenticatedResponse = 
                authenticator.authenticate( request, response, 
                                            communicator, debug );

            // A null reply also counts as success here, since isAuthorizationResponse returns
            // false for null.
            authenticated = ! isAuthorizationResponse( authenticatedResponse );
        }

        // Also reached with no candidates: the loop never runs and the returned response is null.
        if ( ! authenticated )
        {
            // No candidate succeeded; fall back to no authentication
            authenticator = new UnauthenticatedConnectionAuthenticator();
        }

        // Clearing the list means selection happens once; later calls go through the chosen
        // authenticator only.
        authenticators.clear();

        return authenticatedResponse;
    }
    
    @Override
    public void signRequest( HTTPRequestMessage request )
    {
        if ( authenticator != null )
        {            
            authenticator.signRequest( request );
        }
    }

	@Override
	public int getType () {
		int type = -1;
		
		if ( authenticator != null )
		{
			type = authenticator.getType();
		}
		return type;
	}
	
	@Override
	public boolean isMatchingCredentials( String usernme, 
	                                      String pswd, 
	                                      String servicePrincpl) {
		boolean isMatching = false;
		if ( authenticator != null )
		{
			isMatching = authenticator.isMatchingCredentials( usernme, 
			                                                  pswd,
			                                                  servicePrincpl );
		}
		return isMatching;
	}
	
	@Override
	public String getUsername() {
		String username = null;
		
		if ( authenticator != null )
		{
			username = authenticator.getUsername();
		}

		return username;
	}
	
	@Override
	public String getPassword() {
		String password = null;
		
		if ( authenticator != null )
		{
			password = authenticator.getPassword();
		}

		return password;
	}
	
	@Override
	public boolean usedHandshake(){
		boolean usedHandshake = false;
		
		if ( authenticator != null )
		{
			usedHandshake = authenticator.usedHandshake();
		}
		return usedHandshake;
	}
}
