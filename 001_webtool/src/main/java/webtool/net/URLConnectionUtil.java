/*
 * Opens connections to a URL, adding HTTP credentials from the authentication preferences when
 * they are enabled. With authentication on, a probe connection is opened first. Only an HTTP 401
 * reply leads to a fresh connection that carries Basic, NTLM or Digest credentials, chosen by the
 * configured auth type. Any other reply, or a non-HTTP connection, is returned as it is.
 */
package webtool.net;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.AuthenticationPreferenceProvider;
import com.ellelia.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import webtool.net.ntlm.NTLMConnection;
import webtool.security.SSLUtil;

public class URLConnectionUtil {

  private final static String AUTHORIZATION_HEADER="Authorization";
  private final static String BASIC_PREFIX = "Basic ";

  /**
   * A malformed string makes the URL constructor throw MalformedURLException, which is an
   * IOException.
   */
  public static InputStream createInputStream(String url) throws IOException {
    return createInputStream(new URL(url));
  }

  public static InputStream createInputStream(URL url) throws IOException {
    return createURLConnectionHandle(url).getInputStream();
  }

  public static URLConnectionHandle createURLConnectionHandle(URL url) throws IOException {
    AuthenticationPreferenceProvider auth = AppPreferenceProvider.getSecurityPreferenceProvider().getAuthenticationPreferenceProvider();

    URLConnectionHandle ret = null;
    if( auth != null && auth.getUseAuth() ) {
      URLConnectionHandle testHandle = URLUtil.openConnection(url);

      if( testHandle.isHTTP() ) {
        int responseCode = testHandle.getResponseCode();
  
        // Only a 401 challenge triggers credentials. The WWW-Authenticate header is read before
        // disconnecting because the Digest branch needs the server challenge to build its reply.
        if (responseCode == 401) {
          // create an authenticated connection
          String wwwAuthHeader = testHandle.getHeaderField("WWW-Authenticate");
          testHandle.disconnect();
          ret = createAuthenticatedHttpConnectionHandle(url, auth, responseCode, wwwAuthHeader);
        }
        else {
          ret = testHandle;
        }
      }
      else {
        ret = testHandle;
      }
    }
    else {
      ret =  URLUtil.openConnection(url);
    }

    // An auth type other than 0, 1 or 3 makes the authenticated path return null, so a plain
    // unauthenticated connection is opened instead.
    if (ret == null) {
      ret =  URLUtil.openConnection(url);
    }

    return ret;
  }

  private static URLConnectionHandle createAuthenticatedHttpConnectionHandle(URL url, 
                                                                             AuthenticationPreferenceProvider auth, 
                                                                             int responseCode, 
                                                                             String wwwAuthHeader) throws IOException {
    URLConnectionHandle ret = null;
    URLConnectionHandle handle = URLUtil.openConnection(url);

    // auth types: 0 = basic, 1 = NTLM, 3 = digest
    if( auth.getAuthType() == 0 ){
      // The credentials are joined as username, colon, password and then Base64 encoded, so user a
      // with password b encodes the text "a:b".
      handle.setRequestProperty( AUTHORIZATION_HEADER, BASIC_PREFIX + Base64.encode(auth.getUsernameStr() + ":" + auth.getPasswordStr()) );
      ret = handle;
    }
    else if( auth.getAuthType() == 1 ){

      URLUtil.getHeader(handle);
      handle.disconnect();

      // The NTLM handshake runs on its own connection object, which is then wrapped back into a
      // handle.
      NTLMConnection ntlmConnection = new NTLMConnection(handle, auth.getUsernameStr(), auth.getPasswordStr(), 401, SSLUtil.getSocketFactory() );
      ntlmConnection.connect();
      ret = URLConnectionHandle.create( ntlmConnection );
    }
    else if( auth.getAuthType() == 3 ){

      // The Digest response is computed from the request method and the URL path, together with
      // the challenge taken from the probe.
      DigestAuthenticator digestAuth = new DigestAuthenticator(auth.getUsernameStr(),auth.getPasswordStr(), handle.getRequestMethod(), handle.getURL().getPath());

      handle.setRequestProperty(AUTHORIZATION_HEADER, digestAuth.createHeader(wwwAuthHeader));
      ret = handle;
    }
    
    return ret;
  }
}
