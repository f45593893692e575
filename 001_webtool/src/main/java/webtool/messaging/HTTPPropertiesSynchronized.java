package webtool.messaging;

import webtool.data.NameValueProperties;
import webtool.security.Authentication;

/**
 * The HTTP 1.0 and HTTP 1.1 properties of a transport seen as one: values are read from the
 * properties of the given protocol, and changes are made to both, so that switching the HTTP
 * version keeps the settings.
 */
public class HTTPPropertiesSynchronized
{
  private final Protocol protocol;

  private final HTTPProperties http10;

  private final HTTPProperties http11;

  public HTTPPropertiesSynchronized(Protocol protocol, HTTPProperties http10, HTTPProperties http11)
  {
    this.protocol = protocol;
    this.http10 = http10;
    this.http11 = http11;
  }

  /**
   * @return the properties of the protocol this view reads from
   */
  public HTTPProperties getSelected()
  {
    return protocol == Protocol.HTTP11 ? http11 : http10;
  }

  public Protocol getProtocol()
  {
    return protocol;
  }

  public Authentication getAuthentication()
  {
    return getSelected().getAuthentication();
  }

  public void setAuthentication(Authentication auth)
  {
    http10.setAuthentication(auth);
    http11.setAuthentication(auth);
  }

  public NameValueProperties getHTTPHeaders()
  {
    return getSelected().getHTTPHeaders();
  }

  public void setHTTPHeaders(NameValueProperties headers)
  {
    http10.setHTTPHeaders(headers);
    http11.setHTTPHeaders(headers);
  }

  public String getHTTPMethodString()
  {
    return getSelected().getHTTPMethodString();
  }

  public void setHTTPMethod(String method)
  {
    http10.setHTTPMethod(method);
    http11.setHTTPMethod(method);
  }

  public boolean getKeepAlive()
  {
    return getSelected().getKeepAlive();
  }

  public void setKeepAlive(boolean keepAlive)
  {
    http10.setKeepAlive(Protocol.HTTP10, keepAlive);
    http11.setKeepAlive(Protocol.HTTP11, keepAlive);
  }
}
