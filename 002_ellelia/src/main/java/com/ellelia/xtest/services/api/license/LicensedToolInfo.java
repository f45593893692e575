/*
 * Immutable value naming a product by id and display name, with its major and minor version.
 * toString joins the name and the version: name "X" with versions 2 and 1 gives "X 2.1".
 */
package com.ellelia.xtest.services.api.license;

/**
 * The product and version a licence is for.
 */
public final class LicensedToolInfo
{
  private final String id;
  private final String name;
  private final int majorVersion;
  private final int minorVersion;

  public LicensedToolInfo(String id, String name, int majorVersion, int minorVersion)
  {
    this.id = id;
    this.name = name;
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public int getMajorVersion()
  {
    return majorVersion;
  }

  public int getMinorVersion()
  {
    return minorVersion;
  }

  public String toString()
  {
    return name + " " + majorVersion + "." + minorVersion;
  }
}
