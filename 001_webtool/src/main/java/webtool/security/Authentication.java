package webtool.security;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.preferences.AuthenticationPreferenceProvider;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.MultiValue;
import webtool.data.NameValuePair;

/** Maintains authentication configuration. */
public class
Authentication
implements AuthenticationPreferenceProvider, ApplyableConfiguration, ParasoftExternalizable,
           Searchable {

  /**
   * The same localized text serves as the display name and as the key, so every instance reports
   * the same key.
   */
  private final static String STR_HTTP_AUTHENTICATION =
    WebtoolConstants.get("http.authentication");
  private static final String NL_NEW_CLASS_NAME
      = "webtool.security.Authentication";

  protected final static String NL_USERNAME = "Username";
  protected final static String NL_PASSWORD = "Password";
  protected final static String NL_SERVICE = "Service";
  public final static String NL_WWW_AUTHENTICATE  = "WWW-Authenticate";
  public final static String NL_PROXY_AUTHENTICATE  = "Proxy-Authenticate";
  public final static String NL_BASIC = "Basic";
  public final static String NL_NTLM = "NTLM";

  public final static String NL_KERBEROS = "Kerberos";
  public final static String NL_DIGEST   = "Digest";
  /** Data Structure Version. */
  private final static int VERSION = 4;

  /**
   * These values index authTypes and are stored as the authType int, so renumbering or reordering
   * them changes what saved data means.
   */
  public final static int AUTH_TYPE_BASIC     = 0;
  public final static int AUTH_TYPE_NTLM      = 1;
  public final static int AUTH_TYPE_KERBEROS  = 2;
  public final static int AUTH_TYPE_DIGEST    = 3;

  /* Bear in mind that this array is indexed by the above values. */
  public final static String[] authTypes = {NL_BASIC, NL_NTLM, NL_KERBEROS, NL_DIGEST};

  /**
   * Used as the field's start value and as the default for both reading and writing authType, so
   * the three stay in step.
   */
  private static final int DEFAULT_AUTH_TYPE = AUTH_TYPE_BASIC;

  /** Does this check point attempt to login to the server bound to the
      date tool?
  */
  private boolean useAuth = false;

  /**
    Use global settings ? Default is false.
  */
  private boolean useGlobal = false;

  private int authType = DEFAULT_AUTH_TYPE;

  /**
    The username used to login to the page (if it is the date page).  This
    name value pair is also used as the search value.
  */
  private NameValuePair username =
                    new NameValuePair(NL_USERNAME, "");

  /** The password used to login to the page. */
  private NameValuePair password =
                    new NameValuePair(NL_PASSWORD, MultiValue.createPasswordValue(null));

  /** The service used to login to Kerberos (Windows) server. */
  private NameValuePair service =
                    new NameValuePair(NL_SERVICE, "");

  /**
    Default Constructor.
  */
  public Authentication() {
    // Empty.
  }

  /**
    Constructor.

    @param username The username for the login or search keyword.
    @param password The password for the login.
    @param useAuth Should the checkpoint attempts to login to the server
                   bound to the data tool?
  */
  public
  Authentication(NameValuePair username, NameValuePair password, boolean useAuth) {
    this(username, password, useAuth, false);
  }

  /**
   * Username and password are copied into this object's own pairs, never adopted; service stays
   * empty and the type stays Basic.
   */
  public
  Authentication(NameValuePair username, NameValuePair password, boolean useAuth, boolean useGlobal) {
    this.useAuth = useAuth;
    this.useGlobal = useGlobal;
    setUsername(username);
    setPassword(password);
  }

  public static
  List<String> getSearchFieldNames() {
    // This should correspond to the names returned by getSearchFields()
    return Arrays.asList(new String[] {
                         NL_USERNAME
                         });
  }

  public List<SearchField>
  getSearchFields() {

    // This should correspond to the names returned by getSearchFieldNames()
    List<SearchField> fields = new ArrayList<SearchField>();
    // Only the username contributes search fields; keep this in step with getSearchFieldNames().
    fields.addAll(username.getSearchFields());
    return fields;
  }

  public NameValuePair
  getUsername() {

    return username;
  }

  public String
  getUsernameValue(IBatchContext context) {

    return username.getValue(context);
  }

  public void
  setUsername(NameValuePair header) {

    // The field object itself is kept and only updated, so pairs handed out earlier by
    // getUsername() stay attached to this object.
    this.username.attemptSetValue(header);
  }

  public NameValuePair
  getPassword() {

    return password;
  }

  public String
  getPasswordValue(IBatchContext context) {

    return password.getValue(context);
  }

  public void
  setPassword(NameValuePair header) {

    this.password.attemptSetValue(header);
  }

  public NameValuePair
  getService() {

    return service;
  }

  public String
  getServiceValue(IBatchContext context) {

    return service.getValue(context);
  }

  public void
  setService(NameValuePair header) {

    this.service.attemptSetValue(header);
  }

  public int
  getAuthType() {

    return authType;
  }

  public void
  setAuthType(int authType) {

    this.authType = authType;
  }

  public boolean
  getUseAuth() {

    return useAuth;
  }

  public void
  setUseAuth(boolean bool) {

    this.useAuth = bool;
  }

  public boolean
  shouldUseGlobal() {

    // Global settings count only while authentication is on; useGlobal alone gives false.
    if (this.useGlobal && this.useAuth) {
      return true;
    } else {
      return false;
    }
  }

  public boolean
  getUseGlobal() {

    return this.useGlobal;
  }

  public void
  setUseGlobal(boolean useGlobal) {

    this.useGlobal = useGlobal;
  }


  public boolean
  isUsingDataSource(Set<String> columns) {
    if (useAuth &&
          ((username.getUseDataSource(columns)) ||
          (password.getUseDataSource(columns)))) {
      return true;
    } else {
      return false;
    }
  }

  /**
    Attempts to set this object's value based on the given object.  This
    method will return a boolean that indicates whether or not the value
    was set.

    @param obj The object from which to attempt to set this object's value.
    @return returns true if the value was set, false otherwise.
  */
  public boolean
  attemptSetValue(Object obj) {

    // Anything that is not an Authentication leaves this object untouched and returns false.
    boolean ret = false;

    if (obj instanceof Authentication) {

      Authentication other = (Authentication)obj;
      // Every setting is copied, including the type and the global flag.
      this.useAuth = other.useAuth;

      // Need to maintain undefined state of m/v from clobbering other's
      // values
      this.setUsername(other.username);
      this.setPassword(other.password);
      this.setService(other.service);
      this.useGlobal = other.useGlobal;
      this.authType = other.authType;

      ret = true;
    }

    return ret;
  }

  /**
    This method creates and initializes a Swing object that can be used for
    controlling this object.

    @return Returns the specified swing Component.
  */
  public Component
  createControl(Branch parentBranch) {

    return new AuthenticationControl(this, parentBranch);
  }

  public String
  getAuthLabel() {

    // authType must be 0 to 3; setAuthType does no range check, so another value fails here with
    // an index error.
    return authTypes[authType];
  }

  public static String
  getAuthLabel(int type) {
    // NTLM and Digest share the username/password card, so they map to the Basic label. For
    // example, 3 gives "Basic". Only Basic and Kerberos come back, and these match the card names
    // in AuthenticationControl.
    if (type == AUTH_TYPE_NTLM || type == AUTH_TYPE_DIGEST) {
      type = AUTH_TYPE_BASIC;
    }
    return authTypes[type];
  }

  public static int
  getAuthType(String label) {

    // An unknown or null label falls back to Basic instead of failing.
    for (int i = 0; i < authTypes.length; i++) {

      if (authTypes[i].equals(label)) {
        return i;
      }
    }

    return AUTH_TYPE_BASIC;
  }

  /** Reads the serialization data from the input stream and initializes the
      object with it.

      @param in The stream from which we are going to read the data.
      @exception IOException If io transactions fail.
      @exception ClassNotFoundException If some of classes are wrong.
  */
  public static Authentication
  readFrom(SerializationInput in) throws IOException, ClassNotFoundException {

    Authentication authentication;
    in.startClass();
    int tver = in.readIntVersion();

    // Outer version: 1 and 2 are read, and writeOn writes 2.
    switch (tver) {
      case 1:
      case 2:
        break;

      default:
        throw new UnsupportedVersion(tver);
    }

    String name = in.readClassName();

    // The stored class name is still read so the stream advances, but version 1 streams always
    // build this class.
    if (tver == 1) {
      name = NL_NEW_CLASS_NAME;
    }

    try {
      // The class needs a public no-argument constructor and must be an Authentication; a missing
      // class propagates as ClassNotFoundException.
      Class<?> authenticationClass = Class.forName(name);
      authentication = (Authentication) authenticationClass.newInstance();
    } catch (InstantiationException e) {
        throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
        throw new IOException(e.getMessage());
    }

    authentication.readExternal(in);
    in.endClass();
    return authentication;
  }

  /** Read the object content.
      @exception IOException If io transactions fail.
  */
  public void
  readExternal(SerializationInput in) throws IOException, ClassNotFoundException {

    // Inner version: 1 to VERSION are accepted.
    int version = in.readByteVersion();
    // Make sure we can handle this version.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    // The cases fall through on purpose: each newer version reads its extra fields, then the older
    // ones. Version 3 reads useGlobal and authType; version 1 reads none. Fields a version lacks
    // keep their initial values.
    switch (version) {
      case 4:
        this.service = NameValuePair.readFrom(in, null);
      case 3:
        this.useGlobal =    in.readBoolean("useGlobal");
      case 2:
        this.authType = in.readInt("authType", DEFAULT_AUTH_TYPE);
      case 1:
        break;

      default:
        throw new UnsupportedVersion(version);
    }

    // This tail is common to every version and must stay last, matching writeExternal.
    this.useAuth =    in.readBoolean("useAuth");
    this.username =   NameValuePair.readFrom(in, null);
    this.password =   NameValuePair.readFrom(in, null);
    // Applied to the loaded password whatever version wrote it.
    MultiValue.convertToPasswordFixedValue(password.getMultiValue());
  }

  /** Write the object content to the stream.
      @exception IOException If io transactions fail.
  */
  public void
  writeOn(SerializationOutput out) throws IOException {

    out.startClass(this);
    // Version 2 makes readFrom honour the stored class name.
    out.writeIntVersion(2);
    out.writeClassName();
    this.writeExternal(out);
    out.endClass();

  }

  /** Write the object content to the stream.
      @exception IOException If io transactions fail.
  */
  public void
  writeExternal(SerializationOutput out) throws IOException {

    // Fields are written in the order the version 4 path of readExternal reads them. A new VERSION
    // needs a new case at the top of that switch.
    out.writeByteVersion(VERSION);
    this.service.writeOn(out);
    out.writeBoolean(this.useGlobal,    "useGlobal");
    out.writeInt(this.authType,     "authType",      DEFAULT_AUTH_TYPE);
    out.writeBoolean(this.useAuth,      "useAuth");
    this.username.writeOn(out);
    this.password.writeOn(out);
  }

  public String getName() {
    return STR_HTTP_AUTHENTICATION;
  }

  public Object getKey() {
    return getName();
  }

  /**
   * This configuration has no nested configurations.
   */
  public Vector<ApplyableConfiguration> getApplyableConfigurations() {
    return null;
  }

  public String getPasswordStr() {
    return getPassword().getActualValue();
  }

  public String getServiceStr() {
    return getService().getActualValue();
  }

  public String getUsernameStr() {
    return getUsername().getActualValue();
  }

  public void setPassword(String password) {
    getPassword().setValue(password);
  }

  public void setService(String service) {
    getService().setValue(service);
  }

  public void setUsername(String username) {
    getUsername().setValue(username);
  }

  /**
   * The list holds only this object.
   */
  public List<ParasoftExternalizable> getExternalizables() {
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this);
    return list;
  }

}
