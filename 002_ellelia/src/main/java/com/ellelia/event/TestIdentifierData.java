package com.ellelia.event;

import com.ellelia.util.StringUtil;

import java.net.URI;

public final class TestIdentifierData
{
  /**
   * @param integerIdentifierUniqueWithinBaseLocation A base location is an abstract entity that the test was identified relatively to. For example, for SOAtest or Virtualize projects, makes sense to consider the base location to be the .cfg filename. This is because, when parameterizing, it is possible to expand profiles from multiple projects into the same configuration thus, there would be collisions if having simple indexes starting from 0 (each base location having its own index). By definition, base locations are within the scope of the Agent and expose their identifier relatively to that scope.
   */
  public TestIdentifierData(URI baseLocationUri, String testName, int integerIdentifierUniqueWithinBaseLocation)
  {
    _testName = testName;
    _integerIdentifier = integerIdentifierUniqueWithinBaseLocation;
    String uri = (baseLocationUri != null)? baseLocationUri.toASCIIString() : "";
    _universalIdentifier = StringUtil.join("::", uri, _integerIdentifier, _testName);
  }

  public int getIntegerIdentifierUniqueWithinBaseLocation()
  {
    return _integerIdentifier;
  }

  public String getIdentifierUniqueWithinBaseLocation()
  {
    return String.valueOf(_integerIdentifier);
  }

  public String getUniversalIdentifier()
  {
    return _universalIdentifier;
  }

  public String getTestName()
  {
    return _testName;
  }

  private final String _testName;
  private final String _universalIdentifier;
  private final int _integerIdentifier;
}
