/*
 * Sets JVM-wide Kerberos system properties from the security preferences, reports which Kerberos
 * principal a JAAS login yields, and builds an HTTP Negotiate header value for a service
 * principal. initializeKerberos writes the system properties that JAAS and GSS read, so it must
 * run before the other two methods for them to use the configured KDC, realm and login config. The
 * header path creates a GSS context for the named service and takes its first token. It wraps that
 * token in a NegTokenInit and Base64-encodes it after the "Negotiate " prefix.
 */
package webtool.security;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.Base64;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.security.Principal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import webtool.app.WebtoolConstants;

/**
 * Kerberos tools report the Kerberos login status and create the Authorization header.
 */
public class KerberosUtil
{
  private static final String STR_COULD_NOT_RETRIEVE_TICKET = WebtoolConstants.get("could.not.retrieve.ticket");
  /**
   * Name of the entry looked up in the JAAS login configuration file set by initializeKerberos.
   */
  private static final String NL_INITIATE = "com.sun.security.jgss.initiate";

  private static final String NL_KDC = "java.security.krb5.kdc";
  private static final String NL_REALM = "java.security.krb5.realm";
  private static final String NL_LOGIN = "java.security.auth.login.config";
  private static final String NL_LOGIN_FILENAME = "kerberos.config";
  private static final String NL_SUBJECT = "javax.security.auth.useSubjectCredsOnly";
  private static final String NL_FALSE = "false";
  
  private static final String NL_NEGOTIATE = "Negotiate ";

  public static void initializeKerberos() {
    /*
     * Load the Kerberos properties 
     */

    System.setProperty(KerberosUtil.NL_KDC, AppPreferenceProvider.getSecurityPreferenceProvider().getKDCEndpoint());
    System.setProperty(KerberosUtil.NL_REALM, AppPreferenceProvider.getSecurityPreferenceProvider().getKerberosRealm());
    // No separator is added, e.g. an install root of "/opt/app/" gives "/opt/app/kerberos.config".
    System.setProperty(KerberosUtil.NL_LOGIN, ParaSystem.getInstallRoot() + KerberosUtil.NL_LOGIN_FILENAME);
    // With this set to false, GSS may obtain credentials itself rather than requiring them in the
    // current Subject.
    System.setProperty(KerberosUtil.NL_SUBJECT, KerberosUtil.NL_FALSE);
  }

  /**
   * Returns the formatted principal name, a failure message, or null when the login succeeds but
   * yields no Kerberos principal.
   */
  public static String getLoginStatus() {
    String status = null;
    try {
      LoginContext lc = new LoginContext(NL_INITIATE);
      lc.login();
      Subject subject = lc.getSubject();

      Set<Principal> set = subject.getPrincipals();
      Iterator<Principal> it = set.iterator();
      // Every principal is checked, so when several Kerberos principals exist, the last one
      // iterated sets the status.
      while (it.hasNext()) {
        Principal obj = it.next();
        if (obj instanceof KerberosPrincipal) {
          KerberosPrincipal principal = (KerberosPrincipal) obj;
          status = principal.getName();
          if (status != null) {
            status = WebtoolConstants.get("ticket.for.compound", status);
          }
        }
      }
    } catch (LoginException ex) {
      // A failed login maps to the fixed "could not retrieve ticket" text, while a
      // SecurityException passes its own message through.
      status = STR_COULD_NOT_RETRIEVE_TICKET;
    } catch (SecurityException ex) {
      status = ex.getMessage();
    }
    return status;
  }
  
  public static String getKerberosAuthenticationHeader(String principal) throws DetailedMessageException
  {
    StringBuilder kerberosHeaderValue = new StringBuilder();
    
    // A null or empty principal skips GSS entirely and returns an empty string.
    if (StringUtil.hasContent(principal))
    {
      Logger.getLogger().debug("GSSManager.getInstance()");
      GSSManager manager = GSSManager.getInstance();

      GSSContext context = null;
      try
      {
        Logger.getLogger().debug("GSSManager.createName(\"" + principal + "\")");
        GSSName serverName = manager.createName(principal, null);
        Logger.getLogger().debug("GSSName = " + (serverName != null ? serverName.toString() : "null"));

        // The same OID string is passed again to NegTokenInit, so the context mechanism and the
        // advertised mechanism list match.
        Oid oid = new Oid("1.2.840.113554.1.2.2");
        Logger.getLogger().debug("Oid = " + (oid != null ? oid.toString() : "null"));

        Logger.getLogger().debug("GSSManager.createContext()");
        context = manager.createContext(serverName, oid, null, GSSContext.DEFAULT_LIFETIME);
        Logger.getLogger().debug("GSSContext = " + (context != null ? context.toString() : "null"));

        Logger.getLogger().debug("GSSContext.initSecContext()");
        // An empty input token starts the initiator side, and only this first output token is
        // sent; no further exchange rounds are done here.
        byte[] token = context.initSecContext(new byte[0], 0, 0);

        Logger.getLogger().debug("token: " + (token != null ? Arrays.toString(token) : "null"));

        NegTokenInit tokenInit = new NegTokenInit(new String[] { "1.2.840.113554.1.2.2" }, 0, token, null);
        
        kerberosHeaderValue.append(NL_NEGOTIATE);
        // Result has the form "Negotiate " followed by the Base64 of the wrapped token.
        kerberosHeaderValue.append(Base64.encode(tokenInit.toByteArray()));
      }
      catch (GSSException e)
      {
        Logger.getLogger().warnTrace(e);
        // GSS failures are logged and rethrown with a readable message and the root-cause message.
        throw new DetailedMessageException(e, Util.getMessage(e), ExceptionUtil.getRootMessage(e));
      }
      finally
      {
        // The context is disposed on both success and failure; a failed dispose is only logged, so
        // it never hides the main exception.
        if (context != null)
        {
          try
          {
            context.dispose();
          }
          catch (GSSException e)
          {
            Logger.getLogger().warn(e);
          }
        }
      }
    }
    
    return kerberosHeaderValue.toString();
  }
}
