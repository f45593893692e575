package com.ellelia.util;

import java.net.URL;

/**
 * Finds where a class is loaded from (the jar or directory), like the "which" command does for
 * programs.
 */
public class JWhich {

  private static final String NL_CLASS_SUFFIX = ".class"; //$NON-NLS-1$

  private JWhich() {}

  /**
   * Turns a class name written as a path ("webtool/app/Foo" or "webtool/app/Foo.class") into a
   * class name ("webtool.app.Foo").
   */
  public static String getClassName(String name) {
    if (name == null) {
      return null;
    }
    String ret = name.trim();
    if (ret.endsWith(NL_CLASS_SUFFIX)) {
      ret = ret.substring(0, ret.length() - NL_CLASS_SUFFIX.length());
    }
    ret = ret.replace('/', '.').replace('\\', '.');
    while (ret.startsWith(".")) { //$NON-NLS-1$
      ret = ret.substring(1);
    }
    return ret;
  }

  /**
   * @return the URL, as text, of the class file the class is loaded from (a "jar:" URL for a
   * class in a jar), or <code>null</code> if the class is not found
   */
  public static String which(String className) {
    if (className == null) {
      return null;
    }
    String resource = '/' + className.replace('.', '/') + NL_CLASS_SUFFIX;
    URL url = JWhich.class.getResource(resource);
    if (url == null) {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      if (cl != null) {
        url = cl.getResource(resource.substring(1));
      }
    }
    return url == null ? null : url.toString();
  }
}
