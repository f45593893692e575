/*
 * Attaches stored credentials to outgoing requests, choosing them by the realm and authentication
 * type that a server challenged with earlier. Responses go to an internal RealmRecordingListener,
 * which remembers each challenge by request address. On each client request, that address is
 * looked up, a matching credential is sought, and any match is written onto the event as username,
 * password and service principal. A request to an address is only matched after a challenge for
 * that address has been seen.
 */
package webtool.proxy;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

import webtool.security.LoginCredentials;
import webtool.security.LoginCredentialsUtil;

public class LoginListener extends ProxyAdapter {
  /**
   * The list passed to the constructor is kept by reference, so credentials added here also appear
   * in the caller's list.
   */
  private List<LoginCredentials> passwords;
  private RealmRecordingListener realmRecorder;
  public LoginListener() {
    this(new Vector<LoginCredentials>());
  }
  public LoginListener(List<LoginCredentials> passwords) {
    this.passwords = passwords;
    realmRecorder = new RealmRecordingListener();
  }
  public void receivedResponse(ProxyEvent message) {
    realmRecorder.receivedResponse(message);
  }
  public void receivedRequest(ProxyEvent message) {
    String requestAddress = message.getWellFormedRequest();
    // If no challenge was recorded for this address, realm is null and type is 0, which are the
    // recorder's defaults.
    String realm = realmRecorder.getRealm(requestAddress);
    int type = realmRecorder.getType(requestAddress);
    LoginCredentials pass = getPassword(requestAddress, realm, type);
    if (pass != null) {
      message.setUsername(pass.getUser());
      message.setPassword(pass.getPassword());
      message.setServicePrincipal(pass.getServicePrincipal());
    }
  }
  private LoginCredentials getPassword(String path, String realm, int type) {
    LoginCredentials pass = null;
    try {
      pass = LoginCredentialsUtil.getMatchingPassword(realm, path, type, passwords);
    } catch (MalformedURLException mue) {
      Logger.getLogger().warnTrace(mue);
    } 
    return pass;
  } 
  public void addPassword(String realm, String path, String username, String password, int type) {
    LoginCredentials pass = LoginCredentialsUtil.createLoginCredentials(realm, path, username,
      password, type);
    passwords.add(pass);
  } 
  public void setSinglePassword(String username, String password) {
    LoginCredentials pass = LoginCredentialsUtil.createLoginCredentials(username, password);
    // Clearing first leaves exactly one credential, replacing any realm- or path-specific entries.
    passwords.clear();
    passwords.add(pass);
  } 
}
