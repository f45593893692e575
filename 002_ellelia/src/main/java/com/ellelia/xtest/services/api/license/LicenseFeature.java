package com.ellelia.xtest.services.api.license;

/**
 * A feature a licence can grant, by key, with the name shown to the user.
 */
public final class LicenseFeature
{
  private final String key;
  private final String name;

  public LicenseFeature(String key, String name)
  {
    this.key = key;
    this.name = name;
  }

  public String getKey()
  {
    return key;
  }

  public String getName()
  {
    return name;
  }

  public boolean equals(Object o)
  {
    return o instanceof LicenseFeature && String.valueOf(key).equals(String.valueOf(((LicenseFeature)o).key));
  }

  public int hashCode()
  {
    return String.valueOf(key).hashCode();
  }

  public String toString()
  {
    return name;
  }
}
