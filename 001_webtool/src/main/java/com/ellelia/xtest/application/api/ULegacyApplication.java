package com.ellelia.xtest.application.api;

import com.ellelia.util.AppLogger;

import javax.swing.SwingUtilities;

/**
 * Runs work for the application's (Swing) user interface.
 */
public final class ULegacyApplication
{
  private static final ULegacyApplication INSTANCE = new ULegacyApplication();

  private ULegacyApplication()
  {
  }

  public static ULegacyApplication get()
  {
    return INSTANCE;
  }

  /**
   * Runs the work on the user interface thread without showing a progress dialog.
   * @param async true to return at once, false to wait until the work is done
   */
  public void runWithoutProgress(boolean async, Runnable work)
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      work.run();
    }
    else if (async)
    {
      SwingUtilities.invokeLater(work);
    }
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(work);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
      catch (java.lang.reflect.InvocationTargetException e)
      {
        AppLogger.logException(e.getCause());
      }
    }
  }
}
