/*
 * Holds an edition's key, display name and features. The feature array is copied when it comes in
 * and when it goes out, so callers cannot change which features the edition holds, and a null
 * array becomes empty.
 */
package com.ellelia.xtest.services.api.license;

/**
 * An edition of a product: a named set of licence features.
 */
public final class LicenseEdition
{
  private final String key;
  private final String name;
  private final LicenseFeature[] features;

  public LicenseEdition(String key, String name, LicenseFeature[] features)
  {
    this.key = key;
    this.name = name;
    this.features = features == null ? new LicenseFeature[0] : features.clone();
  }

  public String getKey()
  {
    return key;
  }

  public String getName()
  {
    return name;
  }

  public LicenseFeature[] getFeatures()
  {
    return features.clone();
  }

  public String toString()
  {
    return name;
  }
}
