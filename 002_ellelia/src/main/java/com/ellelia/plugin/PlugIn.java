package com.ellelia.plugin;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A part of the application that is loaded by class name (from the configuration, the command
 * line or a jar the user adds) and kept in the preferences with its settings. The
 * {@link PlugInManager} starts it up with the application and shuts it down when it is removed.
 */
public abstract class PlugIn
{
  private static final int VERSION = 1;
  private static final String NL_CLASS = ".class";
  private static final String NL_LOCKED = "locked";

  /** The application the plug-in was started in; null until {@link #startUp} runs. */
  protected App app;

  /** Whether the plug-in has settings the user can change through {@link #configure()}. */
  protected boolean hasConfig = false;

  /** A locked plug-in (one the application's configuration requires) cannot be removed. */
  private boolean locked = false;

  public PlugIn()
  {
  }

  /** The name shown to the user. */
  public abstract String getPrettyName();

  /** The version of the plug-in's stored settings. */
  public abstract int getVersion();

  /**
   * Starts the plug-in in the application.
   * @param firstTime true when the plug-in was just added, false when it was restored with the
   *        preferences
   */
  public void startUp(App anApp, boolean firstTime)
  {
    this.app = anApp;
  }

  /**
   * Hooks the plug-in into the console once there is one. Plug-ins without a console part need
   * nothing here.
   */
  public void connect(Console console)
  {
  }

  /**
   * Called once the licence was checked. Plug-ins whose parts depend on the licence override it.
   */
  public void doPostPassword()
  {
  }

  /**
   * Shuts the plug-in down.
   * @param lastTime true when the plug-in is removed for good, false when the application exits
   */
  public void shutDown(boolean lastTime)
  {
    this.app = null;
  }

  /** Returns true when the plug-in has settings for {@link #configure()}. */
  public boolean hasConfigure()
  {
    return hasConfig;
  }

  /**
   * Lets the user change the plug-in's settings. Plug-ins with settings override it; the others
   * tell the user there is nothing to set.
   */
  public void configure()
  {
    App.showMessage(PluginConstants.get("no.configuration", getPrettyName()));
  }

  public boolean getLocked()
  {
    return locked;
  }

  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }

  public String toString()
  {
    return getPrettyName();
  }

  /**
   * Reads the settings that {@link #writeExternal} wrote.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version != VERSION)
      throw new UnsupportedVersion(version);
    locked = in.readBoolean(NL_LOCKED, false);
  }

  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    out.writeBoolean(locked, NL_LOCKED, false);
  }

  /**
   * Writes the plug-in's class name and its settings as a block of their own.
   */
  public final void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeClassName();
    out.writeBufferedObject(new Settings(this));
    out.endClass();
  }

  /**
   * Makes a plug-in of the stored class and reads its settings.
   */
  public static PlugIn readFrom(SerializationInput in) throws IOException, ClassNotFoundException
  {
    in.startClass();
    String className = in.readClassName();
    PlugIn plugIn = newPlugIn(App.lookupClass(className));
    in.readBufferedObject(new Settings(plugIn), null);
    in.endClass();
    return plugIn;
  }

  /**
   * A plug-in's settings, written and read as a block of their own: a plug-in that reads what is
   * left of its data (<code>in.available()</code>) reads to the end of its block, not into the
   * plug-ins and preferences after it.
   */
  private static final class Settings implements ParasoftExternalizable
  {
    private final PlugIn plugIn;

    Settings(PlugIn plugIn)
    {
      this.plugIn = plugIn;
    }

    public void writeExternal(SerializationOutput out) throws IOException
    {
      plugIn.writeExternal(out);
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
      plugIn.readExternal(in);
    }
  }

  /**
   * Makes a plug-in of the class through its constructor without arguments.
   */
  static PlugIn newPlugIn(Class<?> c) throws IOException
  {
    try
    {
      return (PlugIn)c.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IOException(e.toString(), e);
    }
    catch (ClassCastException e)
    {
      throw new IOException(e.toString(), e);
    }
  }

  /**
   * Loads every plug-in class of the jar (every concrete subclass of PlugIn with a constructor
   * without arguments) that is not in the given set yet.
   * @return the new plug-ins, not started
   */
  public static PlugInSet loadPlugIns(File jarFile, PlugInSet existing) throws IOException
  {
    PlugInSet ret = new PlugInSet();
    URLClassLoader loader = new URLClassLoader(new URL[] { jarFile.toURI().toURL() },
        PlugIn.class.getClassLoader());
    JarFile jar = new JarFile(jarFile);
    try
    {
      for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); )
      {
        String name = e.nextElement().getName();
        if (!name.endsWith(NL_CLASS) || name.indexOf('$') >= 0)
          continue;
        String className = name.substring(0, name.length() - NL_CLASS.length()).replace('/', '.');
        if (existing != null && existing.containsPlugIn(className))
          continue;
        Class<?> c;
        try
        {
          c = Class.forName(className, false, loader);
        }
        catch (ClassNotFoundException | LinkageError ex)
        {
          continue;
        }
        if (PlugIn.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()))
          ret.add(newPlugIn(c));
      }
    }
    finally
    {
      jar.close();
    }
    return ret;
  }
}
