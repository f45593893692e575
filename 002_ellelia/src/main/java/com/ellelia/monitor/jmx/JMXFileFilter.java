package com.ellelia.monitor.jmx;

import com.ellelia.util.VectorUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

/**
 * File filter for jar files.
 */
public class JMXFileFilter implements FileFilter {

  ///  members
  private static final String NL_JAR = ".jar";
  private Vector jars = null;

  public JMXFileFilter(String[] jars) {
    Vector v = null;
    if (jars != null) {
      v = VectorUtil.toVector(jars);
    }
    this.jars = v;
  }

  /**
   * @see FileFilter#accept(File)
   */
  public boolean accept(File pathname) {
    boolean accept = false;
    // Directories are always accepted so that a search can descend into them.
    if (pathname.isDirectory()) {
      accept = true;
    }
    else if (jars != null) {
      // This is an exact, case-sensitive match on the bare file name.
      accept = jars.contains(pathname.getName());    // take only ones on list
    }
    else {
      String name = pathname.getName();
      // Names shorter than ".jar" give a negative start and are rejected. The suffix test is
      // case-sensitive, so "a.JAR" is rejected.
      int beginning = name.length() - NL_JAR.length();
      if (beginning >= 0) {
        String extension = name.substring(beginning);
        if (extension.equals(NL_JAR)) {
          accept = true;
        }
      }
    }
    return accept;
  }

  /**
   * Set the list of jars to accept
   * @param jars the list
   */
  public void setAcceptedJars(String[] jars) {
    // Null restores the plain ".jar" suffix mode.
    this.jars = null;
    if (jars != null) {
      this.jars = VectorUtil.toVector(jars);
    }
  }
}
