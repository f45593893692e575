package com.ellelia.monitor.deployable;

import com.ellelia.monitor.deployable.api.DeployableMonitor;

import java.io.File;
import java.util.Vector;

/**
 * A deployable monitor jar: the monitor's name, description and class as its
 * descriptor gives them, and the problems met while processing it.
 */
public class MonitorArchive {

  private File jarFile;
  private String name;
  private String description;
  private String className;
  private final Vector<String> errors = new Vector<String>();

  public MonitorArchive() {
  }

  public File getJarFile() {
    return jarFile;
  }

  public void setJarFile(File jarFile) {
    this.jarFile = jarFile;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public synchronized void addError(String error) {
    errors.add(error);
  }

  public synchronized boolean hasErrors() {
    return !errors.isEmpty();
  }

  /**
   * Returns the errors (never null).
   */
  public synchronized Vector<String> getErrors() {
    return new Vector<String>(errors);
  }

  /**
   * Creates a new instance of the archive's monitor.
   */
  public DeployableMonitor createMonitor() throws MonitorArchiveException {
    return new MonitorFactory(this).createMonitor();
  }

  public String toString() {
    return name != null ? name : String.valueOf(jarFile);
  }
}
