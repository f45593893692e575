package com.ellelia.monitor.jmx.weblogic;

import com.ellelia.monitor.jmx.JMXURLClassLoader;

import java.net.URL;
import java.util.Vector;

/**
 * The class loader of the WebLogic 8.1 SP6 and 9.x agents. These servers'
 * client jars bring their own JMX remote classes (javax.management.remote),
 * which must be taken from the jars rather than from the JDK.
 */
public class JMXWebLogicClassLoader extends JMXURLClassLoader {

  private static final String NL_JMX_REMOTE = "javax.management.remote."; //$NON-NLS-1$

  public JMXWebLogicClassLoader(URL[] urls, Vector<String> interfaceClassNames) {
    super(urls, interfaceClassNames);
  }

  protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    if (name.startsWith(NL_JMX_REMOTE) && !isInterfaceClass(name)) {
      Class<?> c = findLoadedClass(name);
      if (c == null) {
        try {
          c = findClass(name);
        } catch (ClassNotFoundException e) {
          return super.loadClass(name, resolve);
        }
      }
      if (resolve) {
        resolveClass(c);
      }
      return c;
    }
    return super.loadClass(name, resolve);
  }
}
