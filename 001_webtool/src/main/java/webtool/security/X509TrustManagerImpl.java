package webtool.security;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager used when the preferences say to trust all certificates: every client and
 * server certificate chain is accepted without checks.
 */
public class X509TrustManagerImpl implements X509TrustManager
{
  /**
   * Accepts any client chain.
   */
  public void checkClientTrusted(X509Certificate[] chain, String authType)
  {
    return;
  }

  /**
   * Accepts any server chain.
   */
  public void checkServerTrusted(X509Certificate[] chain, String authType)
  {
    return;
  }

  public X509Certificate[] getAcceptedIssuers()
  {
    return new X509Certificate[0];
  }
}
