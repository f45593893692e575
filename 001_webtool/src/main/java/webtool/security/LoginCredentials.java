/*
 * Read-only credential view: user, password, realm, URL path prefix, password type and service
 * principal.
 */
package webtool.security;

public interface LoginCredentials {
  public String getUser();
  public String getPassword();
  public String getRealm();
  public String getPath();
  /**
   * Type of password
   * @return
   */
  public int getType();
  
  public String getServicePrincipal();
}
