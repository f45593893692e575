package com.ellelia.password;

import com.ellelia.xtest.application.api.tool.IApplicationTool;
import com.ellelia.xtest.lic.client.internal.FeaturesStates;
import com.ellelia.xtest.services.api.license.LicenseEdition;
import com.ellelia.xtest.services.api.license.LicenseFeature;
import com.ellelia.xtest.services.api.license.LicensedToolInfo;

/**
 * The licence of the load test tool. This build holds no licence definition for it: the licence
 * has no features and no editions, and {@link #verifyFeatures(FeaturesStates, String)} refuses
 * every feature. Implemented as a singleton.
 */
public class LoadTestLicense implements IApplicationLicense {

  private static final String NL_NO_LICENSE_KEY = "no.license.compound"; //$NON-NLS-1$

  private static LoadTestLicense _instance;

  private LoadTestLicense() {
    // empty
  }

  /**
   * Access point for the singleton.
   */
  public static synchronized LoadTestLicense getInstance() {
    if (_instance == null) {
      _instance = new LoadTestLicense();
    }
    return _instance;
  }

  @Override
  public LicensedToolInfo getLicensedToolInfo() {
    AbstractApplicationTool tool = LoadTestApplicationTool.getInstance();
    return new LicensedToolInfo(tool.getIdentifier(), tool.getName(), 0, 0);
  }

  /**
   * @return no editions
   */
  @Override
  public LicenseEdition[] getLicenseEditions() {
    return new LicenseEdition[0];
  }

  /**
   * @return <code>null</code>: there is no licensed feature
   */
  @Override
  public LicenseFeature getMainFeature() {
    return null;
  }

  /**
   * @return no features
   */
  @Override
  public LicenseFeature[] getAllFeatures() {
    return new LicenseFeature[0];
  }

  @Override
  public IApplicationTool getApplicationTool() {
    return LoadTestApplicationTool.getInstance();
  }

  /**
   * @return <code>null</code>: the licence was not found in any directory
   */
  @Override
  public String getLicenseDirectory() {
    return null;
  }

  /**
   * Refuses every feature.
   * @return the message that the feature is not licensed
   */
  @Override
  public String verifyFeatures(FeaturesStates features, String featureName) {
    return PasswordConstants.get(NL_NO_LICENSE_KEY, new String[] { featureName });
  }
}
