/*
 * Picks the authenticator to use after a server reply. A 401 or 407 reply with challenge values,
 * plus a username or service principal, leads to new authenticators, one per recognised challenge.
 * Any other reply keeps currentAuth only when its credentials match the ones given. Every path
 * that produces nothing ends with an UnauthenticatedConnectionAuthenticator, so the result is
 * never null.
 */
package webtool.proxy.authenticator;

import com.ellelia.util.StringUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import webtool.proxy.HTTPResponseMessage;

public final class ConnectionAuthenticatorFactory {
	
	public static ConnectionAuthenticator createAuthenticator(
			String username, String password, String servicePrncpl, 
			HTTPResponseMessage response,
			ConnectionAuthenticator currentAuth) {
		
		ConnectionAuthenticator authenticator = null;
		
		// WWW-Authenticate values, or Proxy-Authenticate values only when there are no
		// WWW-Authenticate ones.
		Collection<String> authTypes = 
			ConnectionAuthenticator.getAuthenticationHeaderValues( response );
		
		boolean isAuthRequest = 
			ConnectionAuthenticator.isAuthorizationResponse( response ) &&
			    (! authTypes.isEmpty());

		if ( isAuthRequest )
		{
			if (StringUtil.hasContent(username)
					|| StringUtil.hasContent(servicePrncpl)) {
				authenticator = 
					createAuthenticator(username, password, servicePrncpl, authTypes);
			}
		}
		else
		{
			if ( currentAuth.isMatchingCredentials( username, 
			                                        password, 
			                                        servicePrncpl ) )
			{
				authenticator = currentAuth;
			}
		}
		
		if ( authenticator == null )
		{
			authenticator = new UnauthenticatedConnectionAuthenticator();
		}
		return authenticator;
	}

	private static ConnectionAuthenticator createAuthenticator(
			String username, String password,
			String servicePrncpl, Collection<String> types) {
		ConnectionAuthenticator authenticator = null;
		List<ConnectionAuthenticator> authenticators = 
			new LinkedList<ConnectionAuthenticator>(); 
		for( String type : types )
		{
			// Challenges match by case-insensitive prefix. A Negotiate challenge becomes Kerberos
			// only when a principal is given. Without one it falls to the username branch, matches
			// none of NTLM, Digest or Basic, and is skipped.
			if ( StringUtil.startsWithIgnoreCase( type, 
			                                          NEGOTIATE	) &&
			         StringUtil.hasContent( servicePrncpl ) )
			{
				authenticators.add( 
						new KerberosConnectionAuthenticator( servicePrncpl ) );
			}
			else if (StringUtil.hasContent( username ) )
			{
				if ( StringUtil.startsWithIgnoreCase( type, NTLM ) )
				{
					authenticators.add( 
							new NTLMConnectionAuthenticator( username, password ) );
				}
				else if ( StringUtil.startsWithIgnoreCase( type, DIGEST ) )
				{
					authenticators.add( 
							new DigestConnectionAuthenticator( username, password ) );
				}
				else if ( StringUtil.startsWithIgnoreCase( type, BASIC ) )
				{
					authenticators.add( 
							new BasicConnectionAuthenticator( username, password ) );
				}
			}

		}
		
		// Several matches are wrapped in an aggregate that tries them in challenge order. For
		// example, challenges "NTLM" and "Basic realm=x" with username "u" give an aggregate of
		// NTLM then Basic, while "Basic" alone is returned directly.
		if ( authenticators.size() == 1 )
		{
			authenticator = (ConnectionAuthenticator) authenticators.get( 0 );
		}
		else if ( authenticators.size() > 1 )
		{
			AggregateConnectionAuthenticator aggregate = 
				new AggregateConnectionAuthenticator();

			for( ConnectionAuthenticator auth : authenticators)
			{
				aggregate.addAuthenticator( auth );
			}
			authenticator = aggregate;
		}
		else // authenticators.size() == 0
		{
			authenticator = new UnauthenticatedConnectionAuthenticator();
		}
		
		return authenticator;
	}
	
	private static final String BASIC     = "Basic";
	private static final String DIGEST    = "Digest";
	private static final String NEGOTIATE = "Negotiate";
	private static final String NTLM      = "NTLM";
}
