package webtool.security;

import com.ellelia.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import webtool.site.RealmPasswordAuthenticator;
import webtool.site.TargetedAuthentication;
import webtool.site.WebSite;

public class LoginCredentialsUtil
{
  public static LoginCredentials createLoginCredentials(String user, String password) {
    // Type 0 with an empty realm means credentialsApply sees no realm and non-NTLM.
    return new TargetedAuthentication(user, password, "", "", 0);
  }

  public static LoginCredentials createLoginCredentials(String realm, String path, String user, String password, int type) {
    // The constructor takes user, password, path and realm in that order, which differs from this
    // method's order.
    return new TargetedAuthentication(user, password, path, realm, type);
  }

  public static LoginCredentials createKerberosLoginCredentials(String servicePrincipal, String path)
  {
    return new TargetedAuthentication(servicePrincipal, path);
  }
  
  /**
   * Try to find a set of credentials that matches the given realm, URL and password
   * type.
   * @param realm realm
   * @param path url
   * @param type password type
   * @return username and password combination that matches, or null if no match
   * found
   */
  public static LoginCredentials getMatchingPassword(String realm, String path, int type,
      List<? extends LoginCredentials> passwords) throws MalformedURLException
  {
    // Null user and password skip the credential comparison, and paths are compared
    // case-insensitively. A malformed path throws before any matching.
    LoginCredentials lc = getMatchingPassword(realm, new URL(path), null, null, type, false, passwords);
    return lc;
  }
  
  /**
   * Try to find a set of credentials that matches the given realm, URL, username, and password
   * type.
   * @param realm realm
   * @param url url
   * @param username user
   * @param password password
   * @param type password type
   * @return username and password combination that matches, or null if no match
   * found
   */
  public static LoginCredentials getMatchingPassword(String realm, URL url, String username,
      String password, int type, boolean caseSensitive, List<? extends LoginCredentials> passwords)
  {
    String urlPath = "";
    if (url != null)
    {
      urlPath = url.toString();
    }
    // Every candidate is tested against the realm and type, and the longest-path candidate among
    // those that pass is the one used for this URL, so only that one is tested against the user.
    List<LoginCredentials> fitting = new ArrayList<LoginCredentials>();
    if (passwords != null)
    {
      for (LoginCredentials currPass : passwords)
      {
        if (credentialsApply(currPass, realm, url, type, caseSensitive))
        {
          fitting.add(currPass);
        }
      }
    }
    LoginCredentials retPass = getBestMatch(fitting, urlPath);

    // Either both user and password are null, or both must equal the stored values. One null and
    // one set never matches.
    if ((retPass != null) && ((username == null && password == null) || retPass.getUser().equals(username) && retPass.getPassword().equals(password)))
    {
      return retPass;
    }
    return null;
  }

  
  /**
   * Method to find out which username/password to use, given the list of known usernames/passwords.
   * Returns the username/password having the longest path that the given path starts with.
   * 
   * @param passwords list of LoginCredentials to match.
   * @param path path
   * @return object containing username/password
   */
  public static LoginCredentials getBestMatch(List<? extends LoginCredentials> passwords, String path)
  {
    if (passwords == null)
    {
      return null;
    }
    LoginCredentials retPassword = null;
    for (LoginCredentials currPass : passwords)
    {

      String currPath = currPass.getPath();

      if (StringUtil.startsWithIgnoreCase(path, currPath))
      {
        // Because the test is <=, a later entry with an equally long path replaces an earlier one.
        if (retPassword == null ||
            (retPassword.getPath() != null && retPassword.getPath().length() <= currPath.length()))
        {
          retPassword = currPass;
        }
      }
    }
    return retPassword;
  }
  
  /**
   * Checks if the credentials given are appropriate for the given URL
   * and authentication type.
   * @param lc
   * @param realm
   * @param url
   * @param type
   * @param isCaseSensitive whether path case-sensitivity should be considered
   * @return <code>true</code> if credentials apply.
   */
  public static boolean credentialsApply(LoginCredentials lc, String realm, URL url,
      int type, boolean isCaseSensitive)
  {
    // type 1 is NTLM
    boolean isNTLM = (type == 1);
    String thisRealm = convertEmptyStringToNull(lc.getRealm());
    String thatRealm = convertEmptyStringToNull(realm);
    // Credentials apply when the realms agree (a blank realm counts as none) and the NTLM flags
    // agree. They also apply when no realm is asked for and the request is not NTLM, whatever the
    // stored realm.
    if ((StringUtil.equals(thisRealm, thatRealm)
        && (isNTLM(lc) == isNTLM)) || (thatRealm == null && !isNTLM))
    {
      String urlPath = "";
      if (url != null)
      {
        urlPath = url.toString();
      }
      // Credentials without a path never apply.
      if (lc.getPath() != null)
      {
        return WebSite.startsWith(urlPath, lc.getPath(), isCaseSensitive);
      }
    }
    return false;
  }
  
  /**
   * Checks if the authentication is NTLM type.
   * @param lc
   * @return <code>true</code> if is NTLM type.
   */
  private static boolean isNTLM(LoginCredentials lc) {
    if (lc.getType() == 1)
    {
      return true;
    }
    return false;
  }
  
  private static String convertEmptyStringToNull(String str) {
    if (str != null && str.trim().length() == 0)
    {
      str = null;
    }
    return str;
  }

  public static String getRealm(String auth)
  {
    return RealmPasswordAuthenticator.getRealm(auth);
  }
}
