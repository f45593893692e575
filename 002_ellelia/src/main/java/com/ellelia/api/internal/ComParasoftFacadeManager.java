package com.ellelia.api.internal;

/**
 * Holds the facade that the public script API hands its calls to.
 */
public class ComParasoftFacadeManager
{
  private static IComParasoftFacade facade = null;

  private ComParasoftFacadeManager()
  {
  }

  public static IComParasoftFacade getFacade()
  {
    return facade;
  }

  public static void setFacade(IComParasoftFacade newFacade)
  {
    facade = newFacade;
  }
}
