package com.ellelia.monitor.jmx;

import com.ellelia.file.FileFinder;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.simulator.logger.Log;
import com.ellelia.starter.view.ProgressAction;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * File finding class for JMX jars.
 */
public abstract class JMXJarFinder extends FileFinder {
  private final Vector<ProgressAction> progressListeners;

  /// //////////////////////////////////////////////////////// STATICS
  private static final String SOME_JARS_NOT_FOUND = MonitorConstants.get("some.jars.not.found");

  /// //////////////////////////////////////////////////////// MEMBERS

  protected File[] adapterJars;      // collection of agent specific jar files
  protected File[] dependencyJars;   // collection of master jar files

  ///  CONSTRUCTORS
  public JMXJarFinder(String installRoot) {
    // A filter with no list accepts directories and any file whose name ends in ".jar".
    super(installRoot);

    // Vector of progress listeners.
    progressListeners = new Vector<ProgressAction>();

    // set up the file jar filter
    filter = new JMXFileFilter(null);
  }

  /**
   * Find the adapter and dependency jars.
   */
  public void findJars() {
    adapterJars = getAdapterJars();
    dependencyJars = getDependencyJars();
  }

  /**
   * @see FileFinder#acceptFile(File)
   */
  public boolean acceptFile(File file) {
    // Every file is accepted here. Selection is left to the JMXFileFilter set in the constructor.
    return true;
  }

  /**
   * Add a progress listener to hear about file finding events.
   */
  public void addProgressListener(ProgressAction listener) {
    progressListeners.addElement(listener);
  }

  /**
   * Remove a progress listener from hearing about file finding events.
   */
  public void removeProgressListener(ProgressAction listener) {
    progressListeners.removeElement(listener);
  }

  /**
   * Remove all progress listeners.
   */
  public void removeAllProgressListeners() {
    progressListeners.removeAllElements();
  }

  /**
   * Send a message to all listeners to display (or not) the 'Initializing...' Display.
   */
  public void displayInitProgress(boolean initializing) {
    ProgressAction listener = null;
    // Listeners are called in the order they were added.
    for (int i = 0; i < progressListeners.size(); i++) {
      listener = (ProgressAction)progressListeners.elementAt(i);
      listener.displayInitializing(initializing);
    }
  }

  /**
   * Send a message to all listeners to update the progress/status panel.
   */
  protected void notifyProgressListeners(int part, int whole) {
    ProgressAction listener = null;
    for (int i = 0; i < progressListeners.size(); i++) {
      listener = (ProgressAction)progressListeners.elementAt(i);
      listener.currentProgress(part, whole);
    }
  }

  ///  PUBLIC ACCESS

  /**
   * Check the resource map and return a result string.
   * Map is retrieved from subclass by overriding getDependencyResourceMap().
   *
   * @return a result message or null if ok
   */
  public String getDependencyCheckError() {
    String error = null;
    int filesNotFound = 0;
    Iterator<Map.Entry<String, Boolean>> entryIter = getDependencyResourceMap().entrySet().iterator();
    while (entryIter.hasNext()) {
      Map.Entry<String, Boolean> entry = entryIter.next();
      // Any missing resource yields the single shared message, and the count is not reported. An
      // empty map yields null.
      if (!((Boolean)entry.getValue()).booleanValue()) {
        filesNotFound++;
      }
    }
    if (filesNotFound > 0) {
      error = SOME_JARS_NOT_FOUND;
    }
    return error;
  }

  /// /////////////////////////////////////////////////////// RESOURCE ACCESS

  /**
   * Implement a map of resources for validation to check dependencies.
   * Keys are resource names, values are Boolean indicating if resource was found or not.
   *
   * @return non-null map of resources
   */
  public abstract Map<String, Boolean> getDependencyResourceMap();

  /**
   * Get all dependency jars required for monitor.
   *
   * @return all dependency jars, may be empty
   */
  protected abstract File[] getDependencyJars();

  /**
   * Get all adapter jars required for monitor.
   *
   * @return all adapter jars, may be empty
   */
  protected abstract File[] getAdapterJars();

  /**
   * Get all jars found for monitor.
   *
   * @return all jars, may be empty
   */
  public File[] getAllJars() {
    // findJars() must run first, because both arrays are null until then. Dependency jars come
    // before adapter jars here.
    File[] allJars = new File[dependencyJars.length + adapterJars.length];
    System.arraycopy(dependencyJars, 0, allJars, 0, dependencyJars.length);
    System.arraycopy(adapterJars, 0, allJars, dependencyJars.length, adapterJars.length);
    return allJars;
  }

  /**
   * Get URLs of all jars found for monitor, adapter jars first.
   * @return all jar URLs, may be empty
   */
  public URL[] getAllJarURLs() {
    // Unlike getAllJars(), adapter URLs come first. With 2 adapter jars and 3 dependency jars,
    // urls[0..1] are the adapter jars and urls[2..4] are the dependency jars.
    File[] jars = getAllJars();
    URL[] urls = new URL[jars.length];
    try {
      for (int i = 0; i < adapterJars.length; i++) {
        urls[i] = adapterJars[i].toURL();
      }
      for (int i = 0; i < dependencyJars.length; i++) {
        urls[i + adapterJars.length] = dependencyJars[i].toURL();
      }
    }
    catch (MalformedURLException e) {
      Log.firewall("Failed to set up JMX monitor: " + e.getMessage());
    }
    return urls;
  }

}
