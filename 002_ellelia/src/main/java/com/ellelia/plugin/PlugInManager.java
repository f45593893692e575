package com.ellelia.plugin;

import com.ellelia.app.App;
import com.ellelia.app.AppExitListener;
import com.ellelia.app.Preferences;
import com.ellelia.gui.Console;
import com.ellelia.util.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Loads, starts and shuts down the plug-ins of an application. The set of plug-ins is the one
 * kept in the application's preferences, so that it is saved with them.
 */
public class PlugInManager
{
  private final App app;
  private PlugInSet plugIns;
  private final Vector<PlugInListener> listeners = new Vector<PlugInListener>();
  private boolean started = false;

  public PlugInManager(App app)
  {
    this.app = app;
    Preferences prefs = app == null ? null : app.getPreferences();
    PlugInSet set = prefs == null ? null : prefs.getPlugInSet();
    this.plugIns = set != null ? set : new PlugInSet();
  }

  public void addListener(PlugInListener l)
  {
    if (!listeners.contains(l))
      listeners.add(l);
  }

  public void removeListener(PlugInListener l)
  {
    listeners.remove(l);
  }

  public PlugInSet getPlugInSet()
  {
    return plugIns;
  }

  /**
   * Replaces the plug-ins: those no longer in the new set shut down for good, the new ones
   * start up.
   */
  public void setPlugInSet(PlugInSet newSet)
  {
    List<PlugIn> removed = new ArrayList<PlugIn>(plugIns);
    removed.removeAll(newSet);
    List<PlugIn> added = new ArrayList<PlugIn>(newSet);
    added.removeAll(plugIns);
    for (PlugIn p : removed)
      shutDown(p, true);
    plugIns.clear();
    plugIns.addAll(newSet);
    if (started)
    {
      for (PlugIn p : added)
        startUp(p, true);
    }
  }

  /**
   * Starts every plug-in kept in the preferences, and shuts them down when the application
   * exits.
   */
  public void startUp()
  {
    if (started)
      return;
    started = true;
    for (PlugIn p : new ArrayList<PlugIn>(plugIns))
      startUp(p, false);
    if (app != null)
    {
      app.addExitListener(new AppExitListener()
      {
        public boolean isReadyToExit()
        {
          return true;
        }

        public void appExiting()
        {
          shutDownAll();
        }
      });
    }
  }

  /**
   * Loads the plug-in of the named class, unless one is loaded already, and starts it.
   * @return the plug-in, or null when it could not be loaded
   */
  public PlugIn tryLoading(String className)
  {
    PlugIn p = plugIns.findPlugIn(className);
    if (p != null)
      return p;
    try
    {
      Class<?> c = App.lookupClass(className);
      p = PlugIn.newPlugIn(c);
    }
    catch (Exception e)
    {
      AppLogger.logException(e);
      return null;
    }
    catch (LinkageError e)
    {
      AppLogger.logException(e);
      return null;
    }
    plugIns.add(p);
    if (started)
      startUp(p, true);
    return p;
  }

  /**
   * Tells every plug-in that the licence was checked.
   */
  public void doPostPassword()
  {
    for (PlugIn p : new ArrayList<PlugIn>(plugIns))
    {
      try
      {
        p.doPostPassword();
      }
      catch (RuntimeException e)
      {
        AppLogger.logException(e);
      }
    }
  }

  /** Returns the first plug-in that is an instance of the class, or null. */
  public PlugIn findPlugIn(Class<?> c)
  {
    return plugIns.findPlugIn(c);
  }

  /** Returns the plug-in whose class has the given name, or null. */
  public PlugIn findPlugIn(String className)
  {
    return plugIns.findPlugIn(className);
  }

  /**
   * Shuts every plug-in down, last started first.
   */
  public void shutDownAll()
  {
    List<PlugIn> all = new ArrayList<PlugIn>(plugIns);
    for (int i = all.size() - 1; i >= 0; i--)
      shutDown(all.get(i), false);
    started = false;
  }

  private void startUp(PlugIn p, boolean firstTime)
  {
    try
    {
      p.startUp(app, firstTime);
      Console console = app == null ? null : app.getConsole();
      if (console != null)
        p.connect(console);
    }
    catch (RuntimeException e)
    {
      AppLogger.logException(e);
      return;
    }
    for (PlugInListener l : new ArrayList<PlugInListener>(listeners))
      l.afterStartUp(p);
  }

  private void shutDown(PlugIn p, boolean lastTime)
  {
    for (PlugInListener l : new ArrayList<PlugInListener>(listeners))
      l.beforeShutDown(p);
    try
    {
      p.shutDown(lastTime);
    }
    catch (RuntimeException e)
    {
      AppLogger.logException(e);
    }
  }
}
