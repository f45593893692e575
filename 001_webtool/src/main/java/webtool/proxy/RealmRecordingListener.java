/*
 * Remembers, for each request address, the realm and authentication type a server challenged with,
 * so later requests to that address can be matched to credentials. Only responses carrying a
 * WWW-Authenticate header are recorded. A newer challenge for the same address overwrites the
 * older one, and entries are never removed.
 */
package webtool.proxy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import webtool.proxy.authenticator.ConnectionAuthenticator;
import webtool.security.LoginCredentialsUtil;

public class RealmRecordingListener extends ProxyAdapter {
  private final static String NL_AUTHENTICATE = "WWW-Authenticate";
  /**
   * Keyed by the exact well-formed request string, so an address that differs in path or query has
   * no entry.
   */
  private Map<String, AuthenticationRequest> requestsAndRealms;
  public RealmRecordingListener() {
    requestsAndRealms = new HashMap<String, AuthenticationRequest>();
  } 
  @Override
  public void receivedResponse(ProxyEvent message) {
    String requestAddress = message.getWellFormedRequest();
    HTTPResponseMessage response = message.getResponse();
    HTTPMessageHeader header = response.getHeader();
    String authenticate = header.getValue(NL_AUTHENTICATE);
    if (authenticate != null) {
      String realm = LoginCredentialsUtil.getRealm(authenticate);
      int type = guessAuthenticationTypeFromResponse(response);
      AuthenticationRequest authRequest = new AuthenticationRequest(realm, type);
      requestsAndRealms.put(requestAddress, authRequest);
    } 
  } 
  /**
   * When the response offers several types, this prefers code 1, then 0, then 3, then 2. With none
   * of these it returns AUTH_TYPE_NONE (-1). For example, a response offering 0 and 2 yields 0.
   */
  private int guessAuthenticationTypeFromResponse(HTTPResponseMessage response) {
    int type = ProxyEvent.AUTH_TYPE_NONE;
    Collection<Integer> types = ConnectionAuthenticator.getAuthenticationTypes(response);
    if (types.contains(1)) {
      type = 1;
    } else if (types.contains(0)) {
      type = 0;
    } else if (types.contains(3)) {
      type = 3;
    } else if (types.contains(2)) {
      type = 2;
    } 
    return type;
  } 
  public String getRealm(String path) {
    String realm = null;
    AuthenticationRequest request = requestsAndRealms.get(path);
    if (request != null) {
      realm = request.getRealm();
    } 
    return realm;
  } 
  public int getType(String path) {
    // An unrecorded address yields 0, the same value as a recorded type-0 challenge, while
    // getRealm returns null for it.
    int type = 0;
    AuthenticationRequest request = requestsAndRealms.get(path);
    if (request != null) {
      type = request.getType();
    } 
    return type;
  } 
  /**
   * Realm and type stored per address; it has no setters, so an entry changes only by being
   * replaced.
   */
  private class AuthenticationRequest {
    private String realm;
    private int type;
    public AuthenticationRequest(String realm, int type) {
      this.realm = realm;
      this.type = type;
    } 
    public String getRealm() {
      return realm;
    } 
    public int getType() {
      return type;
    } 
  } 
}
