package webtool.security;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.AuthenticationPreferenceProvider;
import com.ellelia.preferences.SecurityPreferenceProvider;

import webtool.data.NameValuePair;

/**
 * Access to the global authentication: the user name, password, service principal and type set
 * in the security preferences, which tools use when they are told to use the global settings.
 */
public class AuthenticationUtil
{
  private static final String NL_USERNAME = "Username"; //$NON-NLS-1$
  private static final String NL_PASSWORD = "Password"; //$NON-NLS-1$
  private static final String NL_SERVICE = "Service"; //$NON-NLS-1$

  private AuthenticationUtil()
  {
  }

  /**
   * @return a new Authentication holding the global settings, or null when the preferences have
   * no authentication settings
   */
  public static Authentication getGlobalAuthentication()
  {
    SecurityPreferenceProvider security = AppPreferenceProvider.getSecurityPreferenceProvider();
    if (security == null) {
      return null;
    }
    AuthenticationPreferenceProvider prefs = security.getAuthenticationPreferenceProvider();
    if (prefs == null) {
      return null;
    }
    Authentication auth = new Authentication(new NameValuePair(NL_USERNAME, prefs.getUsernameStr()),
                                             new NameValuePair(NL_PASSWORD, prefs.getPasswordStr()),
                                             prefs.getUseAuth());
    auth.setService(new NameValuePair(NL_SERVICE, prefs.getServiceStr()));
    auth.setAuthType(prefs.getAuthType());
    return auth;
  }
}
