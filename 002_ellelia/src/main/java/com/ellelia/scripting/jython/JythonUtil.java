package com.ellelia.scripting.jython;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.FileUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.python.core.Options;
import org.python.core.Py;
import org.python.core.PyFunction;
import org.python.core.PySystemState;
import org.python.core.PyTableCode;

/**
 * Utility class for Jython.
 * 
 */
public class JythonUtil{

  private static final String NL_PYTHON_HOME = "python.home"; // NON-NLS-1
  private static final String NL_PYTHON_PATH = "python.path"; // NON-NLS-1
  private static final String NL_PYTHON_CACHEDIR = "python.cachedir"; // NON-NLS-1
  private static final String originalPythonHome = System.getProperty(NL_PYTHON_HOME);
  private static final String originalPythonPath = System.getProperty(NL_PYTHON_PATH);
  private static final String NL_BUILD = "build"; 
  private static final String NL_CACHEDIR = "cachedir"; 
  private static final String NL_DOT_JAR = ".jar";
  private static final String NL_PACKAGE_MANAGER = "packageManager";
  private static final String NL_ADD_CLASS_PATH = "addClassPath";
  private static final String NL_SAVE_CACHE = "saveCache";
  
  private static boolean initialized = false;

  /**
   * Check if Jython has been initialized.
   * 
   * @return true if Jython is initialized, and false otherwise.
   */
  public static boolean isJythonInitialzed() {
    if (!initialized) {
      synchronized(JythonUtil.class) {
        // NOP just to wait for any initialization already in progress
      }
    }

    return initialized;
  }
  
  /**
   * This does the minimal amount of initialization required to ensure Jython will load.
   */
  public static void initializeJython() {
    initializeJython(false, null, getSystemJars());
  }

  /**
   * This ensures Jython can load and locate the proper extensions.
   * 
   * @param isEmbeddedApp if an embedded application is configured.
   * @param cl the ClassLoader.
   * @param classpath the paths to add when running as an embedded application.
   */
  public static synchronized void initializeJython(boolean isEmbeddedApp, ClassLoader cl, List<String> classpath) {
    //
    // Initialize the Jython system.
    //
    initializeJython(getDefaultHome(), getDefaultPath(), getDefaultCache());

    //
    // If the Jython system state was obtained make sure to initialize it with the
    // ClassLoader.
    //
    PySystemState state = Py.getSystemState();
    if (state != null) {
      state.setClassLoader(cl);
    }

    //
    // For an embedded application, add the classpath to the Jython configuration
    // and save the cache.
    //
    if(isEmbeddedApp){
      updateJython(classpath);
      saveCache();
    }
    
    initialized = true;
  }

  /**
   * Collect the jars from the install root.
   * 
   * @return a Vector of the jar paths
   */
  public static Vector<String> getSystemJars() {
    Vector<String> cp = new Vector<String>();
    File jarDir = new File(ParaSystem.getInstallRoot());

    File[] list = jarDir.listFiles();
    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        try {
          String jarPath = list[i].getCanonicalPath();
          if (jarPath.toLowerCase().endsWith(NL_DOT_JAR)) {
            cp.add(jarPath);
          }
        } catch (IOException ex) {
          Logger.getLogger().warn(ex);
        }
      }
    }

    return cp;
  }

  /**
   * Get the Python Home to use.
   * 
   * @return the python home to use.
   */
  private static String getDefaultHome() {
    //
    // First attempt to get the home from the preferences.
    //
    String home = AppPreferenceProvider.getScriptingPreferenceProvider().getPythonHome();
    if (home.length() == 0 && originalPythonHome != null) {
      home = originalPythonHome;
    }

    return home;
  }

  /**
   * Get the Python Path to use.
   * 
   * @return the python path to use.
   */
  private static String getDefaultPath() {
    //
    // First attempt to get the path from the preferences.
    //
    String path = AppPreferenceProvider.getScriptingPreferenceProvider().getPythonPath();
    if (path.length() == 0 && originalPythonPath != null) {
      path = originalPythonPath;
    }

    //
    // Add the build directory under the install root to the path if not already there.
    //
    String buildDir = ParaSystem.getInstallRoot() +
        NL_BUILD +
        File.separator;
    if (path.length() == 0) {
      path = buildDir;
    } else if (path.indexOf(buildDir) == -1) {
      path += File.pathSeparator + buildDir;
    }

    //
    // Then add the BLDROOT to the path if its not found already.
    //
    File bldroot = FileUtil.findBLDROOT();
    if (bldroot != null) {
      String bldrootPath = bldroot.getAbsolutePath();
      if (path.indexOf(bldrootPath) == -1) {
        path += File.pathSeparator + bldrootPath;
      }
    }

    return path;
  }

  /**
   * Get the Python Cache directory to use.
   * 
   * @return the python cache directory to use.
   */
  private static String getDefaultCache() {
    return ParaSystem.getInstallRoot() + NL_CACHEDIR;
  }
  
  /**
   * This ensures Jython can load and locate the proper extensions.
   * 
   * @param home the default home directory for Jython sources and extensions.
   * @param path the default path to locate Jython extensions.
   * @param cache the location for caching the Jython configuration.
   */
  private static void initializeJython(String home, String path, String cache) {
    if (isJythonInitialzed()) {
      Logger.getLogger().warn("Tried to initialize Jython more than once!");
      return;
    }

    //
    // Set any non-empty values into the proper slots.
    //
    if (StringUtil.hasContent(home)) {
      System.setProperty(NL_PYTHON_HOME, home);
    }

    if (StringUtil.hasContent(path)) {
      System.setProperty(NL_PYTHON_PATH, path);
    }

    if (StringUtil.hasContent(cache)) {
      System.setProperty(NL_PYTHON_CACHEDIR, cache);
    }

    //
    // Suppress verbose Jython messages.
    //
    Options.verbose = -1;

    //
    // Initialize Jython.
    //
    PySystemState.initialize();
  }

  /**
   * Dynamically add a classpath and save the cache.
   * 
   * @param classpath the paths.
   */
  public static synchronized void updateJython(List<String> classpath) {
    //
    // If the Jython system state was obtained make sure to initialize it with the
    // ClassLoader.
    //
    PySystemState state = Py.getSystemState();
    if (state != null) {
      updateJython(classpath, state.getClassLoader());
    }
  }

  /**
   * Dynamically add a classpath and save the cache.
   * 
   * @param classpath the paths.
   * @param cl the ClassLoader.
   */
  public static synchronized void updateJython(List<String> classpath, ClassLoader cl) {
    //
    // Add each classpath entry to the Jython package manager.
    //
    Iterator<String> it = classpath.iterator();
    while (it.hasNext()) {
      addClassPath(it.next());
    }

    //
    // Create the default state and set the embeddded ClassLoader then reset the
    // system state to use the new default state.
    //
    PySystemState newSystemState = new PySystemState();
    if(Py.getSystemState() != null){
      newSystemState.setClassLoader(cl);
    }
    Py.defaultSystemState = newSystemState;
    Py.setSystemState(Py.defaultSystemState);
  }

  /**
   * Get the number of arguments for a given method.
   * 
   * @param func the function.
   * @return the number of arguments.
   */
  public static int getArgumentCount(PyFunction func) throws UserMethodException{
    if (func.func_code instanceof PyTableCode) {
      PyTableCode tableCode = (PyTableCode) func.func_code;
      return tableCode.co_argcount;
    } else {
      throw new UserMethodException(ScriptingConstants.get("unexpected.func.code") + func.func_code);
    }
  }

  /**
   * Adds the Jar file (which contains an extension) to the class path.
   * @param path the jar file.
   */
  private static void addClassPath(String path) {
    try {
      Field packageManagerField = PySystemState.class.getDeclaredField(NL_PACKAGE_MANAGER);
      Object packageManager = packageManagerField.get(null);
      if (packageManager != null) {
        Method addClassPath = getGetAddClassPathMethod(packageManager.getClass());
        addClassPath.invoke(packageManager, path);
      } else {
        Logger.getLogger().warn("null packageManager!");
      }
    } catch (Exception e) {
      Logger.getLogger().warn(e);
    }
  }
  
  /**
   * Updates the jython classpath cache to include the current classpath, to avoid having to continually update this file on startup.
   */
  public synchronized static void saveCache() {
    try {
      Field packageManagerField = PySystemState.class.getDeclaredField(NL_PACKAGE_MANAGER);
      Object packageManager = packageManagerField.get(null);
      if (packageManager != null) {
        Method saveCache = getSaveCacheMethod(packageManager.getClass());
        saveCache.invoke(packageManager);
      } else {
        Logger.getLogger().warn("null packageManager!");
      }
    } catch (Exception e) {
      Logger.getLogger().warn(e);
    }
  }
  
  private static Method getGetAddClassPathMethod(Class<?> theClass) throws NoSuchMethodException {
    try {
      return theClass.getDeclaredMethod(NL_ADD_CLASS_PATH, String.class);
    } catch (NoSuchMethodException ex) {
      Class<?> parent = theClass.getSuperclass();
      if (parent != null) {
        try {
          return getGetAddClassPathMethod(parent);
        } catch (NoSuchMethodException ex2) {
          //
          // Fall through
          //
        }
      }

      throw ex;
    }
  }
  
  private static Method getSaveCacheMethod(Class<?> theClass) throws NoSuchMethodException {
    try {
      return theClass.getDeclaredMethod(NL_SAVE_CACHE);
    } catch (NoSuchMethodException ex) {
      Class<?> parent = theClass.getSuperclass();
      if (parent != null) {
        try {
          return getSaveCacheMethod(parent);
        } catch (NoSuchMethodException ex2) {
          //
          // Fall through
          //
        }
      }

      throw ex;
    }
  }

}
