/*
 * Presents the license settings held by a Password as preference values. Code reading this store
 * therefore sees the password's server host and port, network flag, machine id, expiration and
 * password text. getString and getBoolean compare each requested key against plain host and port
 * keys, and against tool-scoped keys that LicenseDefinitionStorage.getToolKey builds from the
 * application tool's identifier. Keys that match none of these go to the inherited store, whose
 * property maps start out empty. The tool-scoped keys are rebuilt from _password on every lookup,
 * so replacing the password through setPassword changes every answer at once.
 */
package com.ellelia.password;

import com.ellelia.util.StringUtil;
import com.ellelia.xtest.common.preferences.PProperties;
import com.ellelia.xtest.common.preferences.ParasoftPreferenceStore;
import com.ellelia.xtest.lic.client.LicenseDefinitionStorage;
import com.ellelia.xtest.preference.api.PreferenceException;

/**
 * A preference store that serves license settings from a {@link Password}.
 * Only the getters are backed; storing and opening do nothing.
 */
public class XtestLicensePreferenceStore extends ParasoftPreferenceStore{

  /** Server host key name */
  private static final String SERVER_HOST_NAME_KEY_PREFIX = "license.network.host";

  /** Server port key name */
  private static final String SERVER_PORT_NUMBER_KEY_PREFIX = "license.network.port";

  /**
   * The source of every backed value. It is set by the constructor and replaced only by a non-null
   * argument to setPassword.
   */
  private Password _password;


  /**
   * Every backed lookup and every tool-key computation calls into _password, so the password given
   * here must be non-null for the getters to work.
   */
  public XtestLicensePreferenceStore(Password password){
    _password = password;
    _defaultProperties = new PProperties();
    _properties = new PProperties();
  }

  /**
   * A null argument is ignored, and the previous password stays in use.
   */
  protected void setPassword(Password password){
    if (password != null){
      _password = password;
    }
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.common.preferences.ParasoftPreferenceStore#getString(java.lang.String)
   */
  @Override
  public String getString(String sKey) {
    String sRetVal = null;
    // Host is tested first, then port, network flag, machine id, expiration and password. Each
    // test builds its tool-scoped key by going through _password's application license and tool
    // identifier.
    if (StringUtil.equals(sKey, getHostNameKey()) ||
        StringUtil.equals(sKey, getHostNameToolKey())){
      String sName = _password.getLicenseServerName();
      // A null server name is reported as an empty string rather than null.
      sRetVal = sName != null ? sName : "";
    }else if (StringUtil.equals(sKey, getHostPortKey()) ||
        StringUtil.equals(sKey, getHostPortToolKey())){
      // The port is rendered as a decimal string, so 2002 becomes "2002". It is never null.
      String sPort = Integer.toString(_password.getLicenseServerPort());
      sRetVal = sPort;
    }else if (StringUtil.equals(sKey, getUseNetworkLicenseKey())){
      // Returns "true" or "false" directly from the password's flag.
      return Boolean.toString(_password.getUseLicenseServer());
    }else if (StringUtil.equals(sKey, getMachineIDKey())){
      String mID = _password.getMachineId();
      sRetVal = mID != null? mID: "";
    }else if (StringUtil.equals(sKey, getExpirationDateKey())){
      String sExpirationDate = _password.getExpiration();
      sRetVal = sExpirationDate != null ? sExpirationDate : "";
    }else if (StringUtil.equals(sKey, getPasswordKey())){
      String sPassword = _password.getPassword();
      sRetVal = sPassword != null ? sPassword : "";
    }else{
      // Any key not matched above is answered by the inherited property maps.
      return super.getString(sKey);
    }
    return sRetVal;
  }

  /* (non-Javadoc)
   * @see com.ellelia.xtest.common.preferences.ParasoftPreferenceStore#getBoolean(java.lang.String)
   */
  @Override
  public boolean getBoolean(String sKey){
    // Only the tool-scoped network key is overridden. Other boolean keys, including a plain
    // "license.use_network", fall through to the inherited store.
    if (StringUtil.equals(sKey, getUseNetworkLicenseKey())){
      return _password.getUseLicenseServer();
    }
    return super.getBoolean(sKey);
  }

  /**
   * Does nothing
   */
  public void store() throws PreferenceException {
  }

  /**
   * Does nothing
   */
  public void reopen() throws PreferenceException {
  }
  /* (non-Javadoc)
   * @see com.ellelia.xtest.preference.api.IParasoftPreferenceStore#open()
   */
  public void open() throws PreferenceException {
  }

  /**
   * Does nothing
   */
  public void setParent(String sParentUrl) throws IllegalArgumentException {
  }

  /**
   * Return the key used for server host name
   * @return the host name key
   */
  private String getHostNameKey() {
    return SERVER_HOST_NAME_KEY_PREFIX;
  }

  private String getHostNameToolKey() {
   // Host and port are matched under both the plain prefix and this tool-scoped form. The
   // remaining settings are matched only in the tool-scoped form.
   return LicenseDefinitionStorage.getToolKey(SERVER_HOST_NAME_KEY_PREFIX,
                                           _password.getApplicationLicense().getApplicationTool().getIdentifier()
                                           );
  }

  /**
   * Return the key used for server port number
   * @return the port number key
   */
  private String getHostPortKey() {
    return SERVER_PORT_NUMBER_KEY_PREFIX;
  }

  private String getHostPortToolKey() {
    return LicenseDefinitionStorage.getToolKey(SERVER_PORT_NUMBER_KEY_PREFIX,
                                            _password.getApplicationLicense().getApplicationTool().getIdentifier()
                                            );
   }


  private String getUseNetworkLicenseKey() {
    // Unlike host and port, this setting has no plain-key variant in getString or getBoolean.
    return LicenseDefinitionStorage.getToolKey("license.use_network",
                                            _password.getApplicationLicense().getApplicationTool().getIdentifier()
                                            );
  }

  private String getMachineIDKey() {
    return LicenseDefinitionStorage.getToolKey("license.machine_id",
                                            _password.getApplicationLicense().getApplicationTool().getIdentifier()
                                            );
  }

  private String getExpirationDateKey() {
    return LicenseDefinitionStorage.getToolKey("license.local.expiration",
                                            _password.getApplicationLicense().getApplicationTool().getIdentifier()
                                            );
  }

  private String getPasswordKey() {
    return LicenseDefinitionStorage.getToolKey("license.local.password",
                                            _password.getApplicationLicense().getApplicationTool().getIdentifier()
                                            );
  }
}
