package com.ellelia.api;

import com.ellelia.api.internal.ComParasoftFacadeManager;
import com.ellelia.app.App;
import com.ellelia.api.internal.IComParasoftFacade;

/**
 * The application, as scripts see it.
 */
public class Application
{
  private Application()
  {
  }

  /**
   * Shows the message to the user.
   */
  public static void showMessage(String msg)
  {
    IComParasoftFacade facade = ComParasoftFacadeManager.getFacade();
    if (facade != null)
      facade.showMessage(msg);
    else
      System.out.println(msg);
  }

  /**
   * Runs an application script command in the running application.
   */
  public static void execute(String cmd)
  {
    App app = App.getApp();
    if (app != null)
      app.execute(cmd);
  }

  /**
   * The scripting context of the application.
   */
  public static ScriptingContext getContext()
  {
    IComParasoftFacade facade = ComParasoftFacadeManager.getFacade();
    return facade == null ? null : facade.getContext();
  }

  /**
   * The named hook of the application, or null.
   */
  public static Hook getHook(String name)
  {
    IComParasoftFacade facade = ComParasoftFacadeManager.getFacade();
    return facade == null ? null : facade.getHook(name);
  }
}
