package com.ellelia.monitor.jmx;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * Loads a JMX agent and the application server's client classes from the
 * server's jars. Only the classes named as interface classes (those the agent
 * shares with the monitor) come from the application's class loader; all
 * others come from the JDK or the server's jars, so the server's versions are
 * used.
 */
public class JMXURLClassLoader extends URLClassLoader {

  private final Vector<String> interfaceClassNames;

  public JMXURLClassLoader(URL[] urls, Vector<String> interfaceClassNames) {
    super(urls, null);
    this.interfaceClassNames = interfaceClassNames == null ? new Vector<String>() : interfaceClassNames;
  }

  /**
   * Adds a jar or folder to search.
   */
  public void addURL(URL url) {
    super.addURL(url);
  }

  protected boolean isInterfaceClass(String name) {
    return interfaceClassNames.contains(name);
  }

  protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    if (isInterfaceClass(name)) {
      return JMXURLClassLoader.class.getClassLoader().loadClass(name);
    }
    return super.loadClass(name, resolve);
  }
}
