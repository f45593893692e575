/*
 * Declares the licence queries the framework puts to the installed validator: which features are
 * enabled, the virtual user limit and levels, and control over a password check task and a licence
 * server licence.
 */
package com.ellelia.util;

/**
 * Answers the licence questions the framework asks. The application installs its validator with
 * {@link LicenseValidatorUtil#setValidator(IBaseLicenseValidator)}; without one,
 * {@link DefaultBaseLicenseValidator} enables nothing.
 */
public interface IBaseLicenseValidator {

  void cancelPasswordCheckTask();

  int getMaxVirtualUsers();

  String[] getProductFeatureList();

  String[] getVirtualUserLevels();

  boolean isGRSEnabled();

  boolean isRuleCreationEnabled();

  boolean isServerEnabled();

  boolean isUsingCommandLineLicense();

  void releaseLicenseServerLicense();

  boolean retrieveAndCheckPassword();

  /**
   * Setter matching getMaxVirtualUsers; the interface places no range on the value.
   */
  void setMaxVirtualUsers(int maxVirtualUsers);

  /**
   * Setter counterpart of isUsingCommandLineLicense.
   */
  void setUseCommandLineLicense(boolean useCommandLineLicense);

  void startPasswordCheckTask();

  boolean isWebServiceEnabled();

  boolean isSOAtestJtestConnectEnabled();

  boolean isStubServerEnabled();

  boolean isVirtualizeEnabled();

  boolean isStubDesktopEnabled();

  boolean isStub1KEnabled();

  boolean isStub10KEnabled();

  boolean isStub25KEnabled();

  boolean isStub50KEnabled();

  boolean isStub100KEnabled();

  boolean isStub500KEnabled();

  boolean isStub1MillionEnabled();

  boolean isStubUnlimitedEnabled();

  boolean isMessagePacksEnabled();

}
