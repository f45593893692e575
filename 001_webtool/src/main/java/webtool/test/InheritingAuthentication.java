/*
 * Holds a test's authentication settings: a mode that chooses between inheriting from the parent,
 * using the enabled global authentication, or a custom list of targeted credentials. getPassword
 * and getPasswords read from the global authentication only in global mode, building a new
 * TargetedAuthentication from it on each call, and otherwise read from the stored list.
 * addPassword and setPasswords rebuild each incoming credential as a new TargetedAuthentication,
 * so the list holds only that type. readExternal accepts stream versions 1 to 4 and turns older
 * layouts into the current mode plus list, while writeExternal always writes version 4.
 */
package webtool.test;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.security.Authentication;
import webtool.security.AuthenticationUtil;
import webtool.security.LoginCredentials;
import webtool.security.LoginCredentialsUtil;
import webtool.site.RealmPassword;
import webtool.site.TargetedAuthentication;

public class InheritingAuthentication implements ApplyableConfiguration, ParasoftExternalizable
{

  /**
   * Highest inner stream version readExternal understands and the one writeExternal writes;
   * raising it needs a matching case at the top of the switch in readExternal.
   */
  private static final int VERSION = 4;
  
  public static final int MODE_INHERIT  = 0;
  public static final int MODE_GLOBAL   = 1;
  public static final int MODE_CUSTOM   = 2;
  
  /**
   * Default for a new instance, and also the value passed as the default to the mode read in
   * version 4 and the mode write in writeExternal.
   */
  private int mode = MODE_INHERIT;
  /**
   * Used by lookups in every mode except MODE_GLOBAL, but serialized and counted by getSize in
   * every mode.
   */
  private List<TargetedAuthentication> passwords = new Vector<TargetedAuthentication>();

  /**
   * True only for MODE_INHERIT; MODE_GLOBAL and MODE_CUSTOM both report false.
   */
  public boolean isInheritingSettings() {
    if (mode == MODE_INHERIT)
      return true;
    else
      return false;
  }

  public void setInheritingSettings(boolean inheritingSettings) {
    // Passing false selects MODE_CUSTOM, never MODE_GLOBAL, so this call replaces a global mode
    // set through setMode.
    mode = (inheritingSettings ? MODE_INHERIT : MODE_CUSTOM);
  }
  
  public void setMode(int mode) {
    // No range check is made; any value other than MODE_GLOBAL makes getPassword and getPasswords
    // use the stored list.
    this.mode = mode;
  }
  
  public int getMode() {
    return mode;
  }
  
  /**
   * In global mode realm, url and type play no part, and the result is null when the global
   * authentication is missing or disabled; in any other mode matching is delegated to
   * LoginCredentialsUtil over the stored list.
   */
  public LoginCredentials getPassword(String realm, URL url, boolean create, int type) {
    LoginCredentials credentials = null;
    
    if (mode == MODE_GLOBAL) {
      Authentication globalAuth = getGlobalAuthenticationIfEnabled();
      if (globalAuth != null) {
        credentials = createCredentialsFromAuthentication(globalAuth);
      }
    } else {
      credentials = LoginCredentialsUtil.getMatchingPassword(realm, url, null, null, type, false, passwords); 
    }
    
    return credentials;
  }
  
  private LoginCredentials createCredentialsFromAuthentication(Authentication auth) {
    LoginCredentials credentials = null;
    
    // type 2 carries a service principal instead of a username and password
    if (auth.getAuthType() == 2) {      
      credentials = new TargetedAuthentication(auth.getServiceStr(), "");                                       
    } else {      
      // Other types keep username, password and auth type, with empty path and realm.
      credentials = new TargetedAuthentication(auth.getUsernameStr(), auth.getPasswordStr(), "", "", auth.getAuthType());
    }
    
    return credentials;
  }

  /**
   * In global mode a fresh list of zero or one entry is built on each call, so the iterator never
   * touches the stored list; otherwise the stored list is iterated directly.
   */
  public Iterator<? extends LoginCredentials> getPasswords() {
    Iterator<? extends LoginCredentials> it = null;
    
    // Iterate the list of passwords. 
    if (mode != MODE_GLOBAL) {
      it = passwords.iterator();
    } else {
      List<LoginCredentials> global = new Vector<LoginCredentials>();
      Authentication globalAuth = getGlobalAuthenticationIfEnabled(); 
      if (globalAuth != null) {
        LoginCredentials credentials = createCredentialsFromAuthentication(globalAuth);
        global.add(credentials);
      }
      it = global.iterator();
    }
    
    return it;
  }
  
  /**
   * @return the global authentication if it is not null and enabled, otherwise null.
   */
  private Authentication getGlobalAuthenticationIfEnabled() {
    Authentication enabledGlobalAuth = null;
    
    // Looked up on every call, so changes to the global setting take effect at once without
    // refreshing this object.
    Authentication globalAuth = AuthenticationUtil.getGlobalAuthentication();
    if (globalAuth != null) {
      if (globalAuth.getUseAuth()) {
        enabledGlobalAuth = globalAuth;
      }
    }
    
    return enabledGlobalAuth;
  }
  
  public int getSize() {
    return passwords.size();
  }

  public void addPassword(LoginCredentials password) {
    TargetedAuthentication auth = null;
    // Type 2 keeps only the service principal and path; other types keep user, password, path,
    // realm and type.
    if (password.getType() == 2) {
      auth = new TargetedAuthentication(password.getServicePrincipal(), password.getPath());
    } else {
      auth = new TargetedAuthentication(password.getUser(), password.getPassword(), password.getPath(), password.getRealm(), password.getType());
    }
    passwords.add(auth);
  }

  public void setPasswords(List<LoginCredentials> credentials) {
    // Clearing first means the list is replaced rather than merged; an empty argument leaves it
    // empty.
    passwords.clear();
    Iterator<LoginCredentials> it = credentials.iterator();
    while (it.hasNext())
      addPassword(it.next());
  }
  
  /**
   * Find the first valid password that is generic. A valid password is one
   * with a non-null, non-empty username and password and a generic password is
   * one with a null or empty realm and a null, empty or "/" path.
   * 
   * @return the LoginCredentials that is the first match to the above
   *         description or null if none exist.
   */
  public LoginCredentials getFirstGenericPasswordJUnit() {
    TargetedAuthentication password = null;
    boolean foundMatch = false;
    // The foundMatch flag ends the loop at the first hit, so earlier entries win; for example an
    // entry with realm "  " and path "/" counts as generic.
    for (Iterator<TargetedAuthentication> it = passwords.iterator(); !foundMatch && it.hasNext();) {
      TargetedAuthentication tempRealmPass = (TargetedAuthentication) it.next();
      String tempUsername = tempRealmPass.getUser();
      String tempPassword = tempRealmPass.getPassword();
      if (isUsernameAndPasswordValid(tempUsername, tempPassword) && isPasswordGeneric(tempRealmPass)) {
        foundMatch = true;
        password = tempRealmPass;
      }
    }
    return password;
  }
  
  private boolean isPasswordGeneric(TargetedAuthentication password) {
    // Both parts must be generic; a null realm with path "/docs" is not generic.
    boolean isGeneric = isRealmGeneric(password.getRealm());
    isGeneric &= isPathGeneric(password.getPath());
    
    return isGeneric;
  }
  
  /**
   * We consider a realm generic if it is null or is some combination of spaces. 
   * @param realm 
   * @return whether or not the realm is null or is some combination of spaces
   */
  private boolean isRealmGeneric(String realm) {
    boolean isGeneric = true;
	    
    if (realm != null) {
      // A whitespace-only realm such as "  " trims to length 0 and so counts as generic.
      isGeneric = (realm.trim().length() == 0);
    }
    
    return isGeneric;
  }
  
  private boolean isPathGeneric(String path) {
    boolean isGeneric = true;
    
    // Null, empty or whitespace-only paths stay generic; any other path is generic only if it
    // equals "/" exactly, so " /" fails.
    if ( (path != null) 
        && (path.trim().length() > 0) ) {
      isGeneric = path.equals("/");
    }

    return isGeneric;
  }
  
  private boolean isUsernameAndPasswordValid(String username, String password) {
    boolean isValid = (username != null);
    isValid &= (password != null);
    
    // The trim checks run only after both null checks pass, so no NullPointerException arises; a
    // whitespace-only value such as " " is invalid.
    if (isValid) {
      isValid &= (username.trim().length() > 0);
      isValid &= (password.trim().length() > 0);
    }
    
    return isValid;
  }
  
  /**
   * getName and getKey both return this localized string, so every instance has the same key.
   */
  private static final String STR_INHERIT_AUTH = WebtoolConstants.get("authentication");
 
  public String getName() {
    return STR_INHERIT_AUTH;
  }
    
  public Object getKey() {
    return getName();
  }

  public Vector<ApplyableConfiguration> getApplyableConfigurations() {
    return null;
  }

  public Component createControl(Branch parent) {
    return new InheritingAuthenticationControl(this, false);
  }
  
  public static InheritingAuthentication readFrom(SerializationInput in)
          throws IOException, ClassNotFoundException {
    // The outer wrapper has its own int version, accepted only as 1, apart from the inner VERSION;
    // the class named in the stream is built through its no-argument constructor and must be this
    // class or a subclass for the cast to succeed.
    in.startClass();
    int streamVersion = in.readIntVersion();
    if (streamVersion != 1) {
      throw new UnsupportedVersion(streamVersion);
    }
    String name = in.readClassName();
    InheritingAuthentication authentication;
    try {
        Class<?> authenticationClass = Class.forName(name);
        authentication = (InheritingAuthentication) authenticationClass.newInstance();
    } catch (InstantiationException e) {
        throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
        throw new IOException(e.getMessage());
    }
    authentication.readExternal(in);
    in.endClass();
    return authentication;
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // Inner byte version; anything outside 1 to 4 is rejected before any field is read.
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    // Note: we use a range through all case, since we remember to add cases or activate
    // branching when we change the version scheme.
    switch (version) {
      // Fall-through example: version 4 reads mode with a default, case 3 reads the
      // TargetedAuthentication list, and cases 2 and 1 read nothing more; version 1 enters at case
      // 1 and reads the inherit flag and one Authentication.
      case 4:
      {
        mode = in.readInt("mode", MODE_INHERIT);
      } 
      case 3:
      {
        if (version < 4) {
          mode = in.readInt("mode");
        }
        int passwordsSize = in.readInt("passwordsSize");
        while (passwordsSize-- > 0) {
          TargetedAuthentication authPass = TargetedAuthentication.readFrom(in);
          // Entries are appended to whatever the list already holds; readFrom calls this on a new
          // instance whose list starts empty.
          passwords.add(authPass);
        }
      }
      case 2:
      {
        if (version < 3) {
          int size = in.readInt("passwordsSize");
          while (size-- > 0) {
            RealmPassword pass = RealmPassword.readFrom(in);
            // Version 2 stored RealmPassword entries; those without user content are dropped while
            // converting.
            if (StringUtil.hasContent(pass.getUser())) {
              TargetedAuthentication auth = createTargetedAuthentication(pass);
              passwords.add(auth);
            }
          }
        }
      }
      case 1:
      {
        if (version < 3) {
          // Versions 1 and 2 stored only an inherit flag, so false maps to MODE_CUSTOM and
          // MODE_GLOBAL never comes from these versions.
          boolean isInheritingSettings = in.readBoolean("inheritingSettings", true);
          if (isInheritingSettings) {
            mode = MODE_INHERIT;
          } else {
            mode = MODE_CUSTOM;
          }
        }
        if (version < 2) {
          // Version 1 held a single Authentication, which becomes one list entry with empty path
          // and realm, and only when its username has content.
          Authentication authentication = Authentication.readFrom(in);
          if (StringUtil.hasContent(authentication.getUsernameStr())) {
            TargetedAuthentication auth = new TargetedAuthentication(authentication.getUsernameStr(), authentication.getPasswordStr(), "", "", authentication.getAuthType());
            passwords.add(auth);
          }
        }
      }
    }
  }

  private TargetedAuthentication createTargetedAuthentication(RealmPassword realmPass) {
    // NTLM realm passwords become type 1, all others type 0.
    int type = realmPass.isNTLM() ? 1 : 0;
    TargetedAuthentication auth = new TargetedAuthentication(realmPass.getUser(), realmPass.getPassword(), realmPass.getPath(), realmPass.getRealm(), type);
    return auth;
  }
  
  public void writeOn(SerializationOutput out) throws IOException {
    // Mirrors readFrom: outer int version 1, the class name, then the inner data from
    // writeExternal.
    out.startClass(this);
    out.writeIntVersion(1);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    // Layout matches case 4 of readExternal: version, mode, count, then each entry's own writeOn
    // output.
    out.writeByteVersion(VERSION);
    out.writeInt(mode, "mode", MODE_INHERIT);
    int size = passwords != null ? passwords.size() : 0;
    // The count comes before the entries so readExternal knows how many
    // TargetedAuthentication.readFrom calls to make.
    out.writeInt(size, "passwordsSize");
    if (passwords != null) {
      Iterator<TargetedAuthentication> it = passwords.iterator();
      while (it.hasNext()) {
        TargetedAuthentication password = it.next();
        password.writeOn(out);
      }
    }
  }

  public List<ParasoftExternalizable> getExternalizables() {
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this);
    return list;
  }

}
