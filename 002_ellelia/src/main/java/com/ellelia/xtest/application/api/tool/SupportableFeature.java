package com.ellelia.xtest.application.api.tool;

/**
 * A capability a tool may support (see {@link IApplicationTool#supports}).
 */
public final class SupportableFeature
{
  private final String name;

  public SupportableFeature(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public String toString()
  {
    return name;
  }
}
