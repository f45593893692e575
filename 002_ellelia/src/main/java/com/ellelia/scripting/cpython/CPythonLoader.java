package com.ellelia.scripting.cpython;

import com.ellelia.nativecode.NativeDLL;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.util.Iterator;

/**
 * Loads the native libraries in a fixed order, starts the embedded interpreter, and makes Python
 * the default scripting language.
 */
public class CPythonLoader {
  
  private static final String INSTALL_ROOT_PROPERTY = "install.root";
  private static final String OS_NAME_PROPERTY = "os.name";
  private static final String PSPYTHON_LIBRARY = "pspython";  
  private static final String SCRIPTING_LIBRARY = "scripting";
  
  private static final String DEFAULT_PYLIB = "python22";

  private static final String PYLIB_PROPERTY = "pylib";
  private static final String PYTHON_LANGUAGE_CLASS = "com.ellelia.scripting.cpython.CPythonLanguage";

  private static final String WIN_PREFIX = "Win";

  private static final String osName = System.getProperty(OS_NAME_PROPERTY); 
  
  /**
   * A <code>boolean</code> value which if true will cause the output from python to be shown on the
   * console. See the method <code>CPython.suppressPythonOutput</code>
   */
  public static boolean showPythonOutput = false;
  
  /**
   * Loads the cpython interpreter 
   * 
   * @param useConsole if true, the output from python is shown on the console
   */  
  public static void loadModules(boolean useConsole) {
    // This is set before loading because loadModules reads it when it sets output suppression. The
    // success flag from loadModules is discarded here.
    showPythonOutput = useConsole;
    loadModules();
  }

  /**
   * Loads the cpython interpreter 
   * @return whether or not the loading was successful
   */  
  public static boolean loadModules() {
    boolean pythonLib = true;
    String pyLib = System.getProperty(PYLIB_PROPERTY);
    // An unset or empty "pylib" property falls back to DEFAULT_PYLIB.
    if (pyLib == null || pyLib.length() == 0) {
      pyLib = DEFAULT_PYLIB;
    }
    // on Windows the python library is loaded explicitly
    if (osName.startsWith(WIN_PREFIX)) {
      pythonLib = NativeDLL.load(pyLib);
      if (!pythonLib) {
        AppLogger.showMessage(getFailedToLoadLibraryMessage(pyLib));
        System.out.println(getFileListAsString());
        // don't attempt to load remaining libraries
        return false;
      }
    }
    
    // Libraries load in this order: the Python library (Windows only), then scripting, then
    // pspython. Loading stops at the first failure and prints the file names NativeDLL could not
    // find.
    boolean scriptingLib = NativeDLL.load(SCRIPTING_LIBRARY);
    if (!scriptingLib) {
      AppLogger.showMessage(getFailedToLoadLibraryMessage(SCRIPTING_LIBRARY));
      System.out.println(getFileListAsString());
      // don't attempt to load remaining libraries
      return false;
    }

    boolean pspythonLib = NativeDLL.load(PSPYTHON_LIBRARY);
    if (!pspythonLib) {
      AppLogger.showMessage(getFailedToLoadLibraryMessage(PSPYTHON_LIBRARY));
      System.out.println(getFileListAsString());
      return false;
    }

    // initialize the native library on non-Windows platforms
    if (!osName.startsWith(WIN_PREFIX)) {
      // initializeDLL is called only when os.name does not start with "Win".
      CPython.initializeDLL();
    }
    
    // Output suppression is set before initializePython, so it applies from the interpreter's
    // start.
    CPython.suppressPythonOutput(!CPythonLoader.showPythonOutput);
    // The "install.root" property must be set, because new File(null) throws NullPointerException.
    // Its parent directory becomes the home passed to native code.
    File installRoot = new File(System.getProperty(INSTALL_ROOT_PROPERTY));
    String parasoftHome = installRoot.getParent();
    CPython.setParasoftHome(parasoftHome);
    
    CPython.initializePython();
    // The language manager is registered only after the interpreter has been initialised.
    ScriptingLanguageManager scriptingManager = new ScriptingLanguageManager();
    AppFeatureProvider.addAppFeature(scriptingManager);
    Class<?> langClass = null;
    try {
      langClass = Class.forName(PYTHON_LANGUAGE_CLASS);
      UserLanguage lang = (UserLanguage) scriptingManager.getLanguage(langClass);
      scriptingManager.setDefaultLanguage(lang);
    } catch (ClassNotFoundException e) {
      AppLogger.logException(e);
    }
    return true;
  } 
  
  public static String getFailedToLoadLibraryMessage(String library) {
    return ScriptingConstants.get("io.error.loading.library") + " " + library;
  }
  
  /**
   * A header line followed by each failed file name, one per line.
   */
  public static String getFileListAsString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(ScriptingConstants.get("failed.to.find"));
    buffer.append("\n");
    Iterator<String> i = NativeDLL.getFailedFilenames().iterator();
    String fileName = null;
    while (i.hasNext()) {
      fileName = (String) i.next();
      buffer.append(fileName);
      buffer.append("\n");       
    }
    
    return buffer.toString();
  }
}
