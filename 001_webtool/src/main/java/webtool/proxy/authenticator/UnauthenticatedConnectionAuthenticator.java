package webtool.proxy.authenticator;

import com.ellelia.util.StringUtil;

import webtool.proxy.AggregateEventHandler;
import webtool.proxy.ConnectionCommunicator;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;

/**
 * The authenticator of a connection that has no credentials: a challenge is handed back to the
 * client as it is, and requests go out unsigned.
 */
public class UnauthenticatedConnectionAuthenticator extends ConnectionAuthenticator
{
  /** The type of a connection without authentication; outside the AUTHTYPE_* values. */
  public static final int AUTHTYPE_NONE = -1;

  public UnauthenticatedConnectionAuthenticator()
  {
    super();
  }

  /**
   * No credentials, so the challenge goes back to the client.
   */
  protected HTTPResponseMessage doAuthenticate(HTTPRequestMessage request, HTTPResponseMessage response,
                                               ConnectionCommunicator communicator, AggregateEventHandler debug)
  {
    return response;
  }

  /**
   * Requests go out as the client wrote them.
   */
  public void signRequest(HTTPRequestMessage request)
  {
    return;
  }

  public int getType()
  {
    return AUTHTYPE_NONE;
  }

  /**
   * Matches only when no credentials are given.
   */
  public boolean isMatchingCredentials(String username, String password, String servicePrincipal)
  {
    return !StringUtil.hasContent(username) && !StringUtil.hasContent(password)
      && !StringUtil.hasContent(servicePrincipal);
  }
}
