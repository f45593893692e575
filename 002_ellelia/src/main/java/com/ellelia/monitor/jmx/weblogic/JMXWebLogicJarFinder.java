/*
 * Locates the jars a WebLogic JMX agent needs: dependency jars under the server's lib directory of
 * the given install root, and the adapter jar under the application's install root. A static list
 * of jar names, shared by all instances, replaces the default single weblogic.jar.
 * getDependencyResourceMap reports which of the resulting files exist.
 */
package com.ellelia.monitor.jmx.weblogic;

import com.ellelia.monitor.jmx.JMXJarFinder;
import com.ellelia.util.ParaSystem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class JMXWebLogicJarFinder extends JMXJarFinder {
  //Constants.
  protected static final String NL_SERVER = "server";
  protected static final String NL_LIB = "lib";
  protected static final String NL_WLADAPTOR = "wljmxadapter.jar";
  protected static final String NL_WEBLOGIC = "weblogic.jar";
  protected static final String NL_USER_DIR = ParaSystem.getInstallRoot();
  protected static final String NL_PATH_TO_ADAPTOR =
    NL_USER_DIR + NL_WLADAPTOR;
  protected static final String NL_WL_LIB_PATH = NL_FS + NL_SERVER + NL_FS + NL_LIB + NL_FS;
  /**
   * Shared by every instance, so addJar and removeAllJars change what all later finders return.
   */
  private static final Vector<String> jars = new Vector<String>();

  public static void addJar(String jar) {
    JMXWebLogicJarFinder.jars.add(jar);
  }
  public static void removeAllJars() {
    JMXWebLogicJarFinder.jars.removeAllElements();
  }

  public JMXWebLogicJarFinder(String installRoot) {
    super(installRoot);
  }

  protected File[] getDependencyJars() {
    File[] jarFiles = null;
    // With names registered, each maps to root plus lib path plus name, so two names give two
    // files; with none, only weblogic.jar is used.
    if (jars.size() != 0) {
      jarFiles = new File[jars.size()];

      for (int i=0; i < jars.size(); i++) {
        jarFiles[i] = new File(rootPath + NL_WL_LIB_PATH + jars.elementAt(i).toString());
      }

      return jarFiles;
    }

    File weblogicJar = new File(rootPath + NL_WL_LIB_PATH + NL_WEBLOGIC);
    jarFiles = new File[] {weblogicJar};

    return jarFiles;
  }

  protected File[] getAdapterJars() {
    // The path joins the install root and file name with no separator added here.
    File adapterJar = new File(ParaSystem.getInstallRoot() + NL_WLADAPTOR);
    return new File[]{adapterJar};
  }

  public Map<String, Boolean> getDependencyResourceMap() {
    Map<String, Boolean> resourceMap = new HashMap<String, Boolean>();
    File[] allJars = getAllJars();
    for (int i=0; i < allJars.length; i++) {
      // Keyed by file name only, so two jars with the same name in different folders collapse into
      // one entry, and the later one wins.
      resourceMap.put(allJars[i].getName(), allJars[i].exists());
    }
    return resourceMap;
  }


}
