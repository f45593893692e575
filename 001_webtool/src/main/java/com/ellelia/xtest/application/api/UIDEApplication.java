package com.ellelia.xtest.application.api;

/**
 * Holds the IDE the application runs in. The desktop application runs in none, so there is
 * none until an IDE integration installs itself.
 */
public final class UIDEApplication
{
  private static IIDEApplication application = null;

  private UIDEApplication()
  {
  }

  /** The IDE, or null when the application does not run inside one. */
  public static IIDEApplication get()
  {
    return application;
  }

  public static void set(IIDEApplication app)
  {
    application = app;
  }
}
