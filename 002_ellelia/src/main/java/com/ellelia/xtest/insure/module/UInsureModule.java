package com.ellelia.xtest.insure.module;

/**
 * Holds the runtime monitoring module, when one is installed. None comes with the application,
 * so there is none until one installs itself.
 */
public final class UInsureModule
{
  private static final UInsureModule INSTANCE = new UInsureModule();

  private IInsureModule module = null;

  private UInsureModule()
  {
  }

  public static UInsureModule getInstance()
  {
    return INSTANCE;
  }

  /** The installed module, or null. */
  public synchronized IInsureModule getInsureModule()
  {
    return module;
  }

  public synchronized void setInsureModule(IInsureModule newModule)
  {
    module = newModule;
  }
}
