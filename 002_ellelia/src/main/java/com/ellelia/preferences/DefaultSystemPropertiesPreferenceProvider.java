package com.ellelia.preferences;

import com.ellelia.util.AppLogger;
import com.ellelia.util.ClassLoaderUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.Vector;

/**
 * The default system properties preference provider.
 * 
 */

public class DefaultSystemPropertiesPreferenceProvider implements SystemPropertiesPreferenceProvider
{
  private Vector classpath;
  
  public Vector getClasspath()
  {
    // Created on first use, so this never returns null, even after setClasspath(null).
    if (classpath == null) {
      classpath = new Vector();
    }

    return classpath;
  }
  
  public void setClasspath(Vector vec)
  {
    classpath = vec;
  }
  
  /** 
   * @see com.ellelia.preferences.SystemPropertiesPreferenceProvider#updateJython()
   */
  public void updateJython()
  {
    // nothing
  }
  
  /**
   * Adds each classpath entry to the system class loader.
   */
  public void loadClasses()
  {
    Iterator it = getClasspath().iterator();
    while (it.hasNext()) {
      // Entries must be Strings; any other type raises ClassCastException.
      String path = (String) it.next();
      try
      {
        // File.toURL resolves a relative path against the current working directory.
        ClassLoaderUtil.addURL((URLClassLoader) ClassLoader.getSystemClassLoader(), (new File(path)).toURL());
      }
      catch (MalformedURLException | ClassCastException e)
      {
        // A bad entry, or a system class loader that is not a URLClassLoader, is logged and
        // skipped, and the remaining entries are still tried.
        AppLogger.firewall("Error, could not add, " + path + ", to classpath");
      }
    }
  }
  
  /**
   * @return the system class loader
   */
  public ClassLoader getClassLoader()
  {
    return ClassLoader.getSystemClassLoader();
  }
  
  /**
   * No effect.
   */
  public void initClasspath()
  {
    // nothing
  }
  
  /**
   * No effect.
   */
  public void setDirty()
  {
    // nothing
  }
}
