package com.ellelia.xtest.services.api.license;

import java.io.File;

/**
 * Everything a licence client needs to know about a product to ask for its licence: the product
 * and version, its editions and features, and where it is installed.
 */
public final class LicenseDefinition
{
  private final LicensedToolInfo toolInfo;
  private final LicensedToolInfo[] compatibleVersions;
  private final LicenseEdition[] editions;
  private final Object compoundFeatures;
  private final LicenseFeature mainFeature;
  private final LicenseFeature[] allFeatures;
  private final String toolIdentifier;
  private final File installDir;

  /**
   * @param compatibleVersions older versions whose licences also serve, or null
   * @param compoundFeatures features made of others, or null
   */
  public LicenseDefinition(LicensedToolInfo toolInfo, LicensedToolInfo[] compatibleVersions,
      LicenseEdition[] editions, Object compoundFeatures, LicenseFeature mainFeature,
      LicenseFeature[] allFeatures, String toolIdentifier, File installDir)
  {
    this.toolInfo = toolInfo;
    this.compatibleVersions = compatibleVersions;
    this.editions = editions;
    this.compoundFeatures = compoundFeatures;
    this.mainFeature = mainFeature;
    this.allFeatures = allFeatures;
    this.toolIdentifier = toolIdentifier;
    this.installDir = installDir;
  }

  public LicensedToolInfo getToolInfo()
  {
    return toolInfo;
  }

  public LicensedToolInfo[] getCompatibleVersions()
  {
    return compatibleVersions;
  }

  public LicenseEdition[] getEditions()
  {
    return editions;
  }

  public Object getCompoundFeatures()
  {
    return compoundFeatures;
  }

  public LicenseFeature getMainFeature()
  {
    return mainFeature;
  }

  public LicenseFeature[] getAllFeatures()
  {
    return allFeatures;
  }

  public String getToolIdentifier()
  {
    return toolIdentifier;
  }

  public File getInstallDir()
  {
    return installDir;
  }
}
