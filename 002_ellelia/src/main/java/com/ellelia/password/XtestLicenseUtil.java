package com.ellelia.password;

import com.ellelia.util.StringUtil;
import com.ellelia.xtest.common.async.AsyncParams;
import com.ellelia.xtest.common.services.RawServiceContext;
import com.ellelia.xtest.lic.client.LicenseDefinitionStorage;
import com.ellelia.xtest.lic.client.LicenseStatus;
import com.ellelia.xtest.lic.client.internal.FeaturesStates;
import com.ellelia.xtest.lic.client.internal.InternalLicenseManager;
import com.ellelia.xtest.services.api.license.LicenseDefinition;
import com.ellelia.xtest.services.api.license.LicensedToolInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches one InternalLicenseManager per license server name and port, and uses it to check a
 * Password. verifyPassword initializes the manager, activates the license synchronously and reads
 * the status; on success it lets the password check its features against the reported states. Each
 * manager reads its settings through an XtestLicensePreferenceStore. On a cache hit that store is
 * rebound to the newest Password, so later reads reflect it.
 */
public class XtestLicenseUtil {
  /**
   * Both maps share the same key and are filled together, so a cached manager always has its store
   * in _preferencesStores.
   */
  private static Map<String, InternalLicenseManager> _internalLicenseManagers = new HashMap<String, InternalLicenseManager>();  
  private static Map<String, XtestLicensePreferenceStore> _preferencesStores = new HashMap<String, XtestLicensePreferenceStore>();  

  private static InternalLicenseManager getInternalLicenseManager (Password password) {
    String key = getLicenseServerKey(password);
    InternalLicenseManager licenseManager = _internalLicenseManagers.get(key);
    if (licenseManager == null) {
      XtestLicensePreferenceStore preferenceStore = new XtestLicensePreferenceStore(password);
      
      LicensedToolInfo[] compatibleVersions = null; //no compatible versions
      IApplicationLicense license=password.getApplicationLicense();
      // Built the same way as WebLicense.createDefinition, but from the application license of the
      // given password.
      LicenseDefinition licenseDefinition = new LicenseDefinition(
          license.getLicensedToolInfo(), 
          compatibleVersions, 
          license.getLicenseEditions(),
          null, //compound features - none in case of SOAtest
          license.getMainFeature(), 
          license.getAllFeatures(), 
          license.getApplicationTool().getIdentifier(), 
          new File(license.getApplicationTool().getInstallDir())
      );                               

      licenseManager = new InternalLicenseManager(
          new LicenseDefinitionStorage(
              licenseDefinition, 
              new RawServiceContext(preferenceStore)));
      
      _internalLicenseManagers.put(key, licenseManager);
      _preferencesStores.put(key, preferenceStore);
    }
    else {
      // On a cache hit the manager is reused, and its store is pointed at this password so that
      // its values are the ones read from now on.
      XtestLicensePreferenceStore preferenceStore = _preferencesStores.get(key);
      if (preferenceStore != null) {
        preferenceStore.setPassword(password);
      }
    }
    return licenseManager;
  }
  
  private static String getLicenseServerKey (Password password) {
    // The server name followed by the port, for example "lic" and 2002 give "lic2002". A null name
    // contributes "null" through String.valueOf.
    return new StringBuilder(String.valueOf(password.getLicenseServerName())).append(Integer.toString(password.getLicenseServerPort())).toString();
  }

  protected static String verifyPassword(Password password) {
    InternalLicenseManager licenseManager = getInternalLicenseManager(password);
    // Initialization, then synchronous activation, then a synchronous status read. The status is
    // only meaningful after activation has run.
    licenseManager.doInitialize();
    licenseManager.activateLicense(null, AsyncParams.SYNCH);      
    LicenseStatus status = licenseManager.getLicenseStatus(AsyncParams.SYNCH).getStatus();
    if ( status.isOK() ) {
      FeaturesStates featuresStates = licenseManager.getFeaturesStates();
      return password.verifyFeatures( featuresStates );
    }
    String message = status.getMessage();
    // When the status gives no message with content, the localized "password.is.invalid" text is
    // returned instead.
    if( !StringUtil.hasContent( message ) ) {
      message = PasswordConstants.get( "password.is.invalid" );
    }
    return message;
  }

  protected static void releaseLicenseServerLicense(Password password){
    InternalLicenseManager licenseManager = getInternalLicenseManager(password);
    // Releases with AsyncParams.ASYNCH, unlike the SYNCH calls in verifyPassword. If no manager is
    // cached for this server yet, getInternalLicenseManager creates one first.
    licenseManager.releaseLicense(AsyncParams.ASYNCH);
  }  
}
