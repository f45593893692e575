package com.ellelia.simulator.component.archive;

import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.dependency.ComponentDependencySource;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Deploys component archives. A component archive is a jar whose manifest
 * names the component and its runnable: the main attributes Component-Name,
 * Component-Description, Runnable-Class, Runnable-Output-Class and
 * (optionally) Component-Priority. Components built into the application are
 * jars of that kind on the application's class path.
 */
public class ComponentArchiveProcessor {

  private static final String NL_COMPONENT_NAME = "Component-Name"; //$NON-NLS-1$
  private static final String NL_COMPONENT_DESCRIPTION = "Component-Description"; //$NON-NLS-1$
  private static final String NL_RUNNABLE_CLASS = "Runnable-Class"; //$NON-NLS-1$
  private static final String NL_RUNNABLE_OUTPUT_CLASS = "Runnable-Output-Class"; //$NON-NLS-1$
  private static final String NL_COMPONENT_PRIORITY = "Component-Priority"; //$NON-NLS-1$
  private static final String NL_CLASS_PATH = "java.class.path"; //$NON-NLS-1$
  private static final String NL_JAR = ".jar"; //$NON-NLS-1$
  private static final String NL_NO_MANIFEST = "component.archive.no.manifest"; //$NON-NLS-1$
  private static final String NL_NO_RUNNABLE = "component.archive.no.runnable"; //$NON-NLS-1$

  /** The archive deployed last on this machine. */
  private static ComponentDeployment lastDeployment;

  public ComponentArchiveProcessor() {
  }

  /**
   * Returns the default deployment: the highest-priority component among the
   * preferences' deployments, or null if there is none.
   */
  public ComponentDeployment getDefaultDeployment(ComponentPreferences prefs) {
    if (prefs == null) {
      return null;
    }
    Vector<ComponentDeploymentOutput> deployments = prefs.getDeployments();
    if (deployments.isEmpty()) {
      prefs.loadDeployments(true, false);
    }
    for (ComponentDeploymentOutput out : prefs.getDeployments()) {
      if (out.getDeployment() != null) {
        return out.getDeployment();
      }
    }
    return null;
  }

  /**
   * Returns the deployment made last on this machine, or null.
   */
  public ComponentDeployment getExistingDeployment() throws ComponentArchiveException {
    synchronized (ComponentArchiveProcessor.class) {
      return lastDeployment;
    }
  }

  /**
   * Reads the component descriptor from an archive's manifest and deploys it
   * with the preferences' dependency source the archive belongs to (the one
   * whose folder holds it, or the application's own source for a jar on the
   * class path).
   */
  public ComponentDeployment deployArchive(ComponentArchive archive, ComponentPreferences prefs)
    throws ComponentArchiveException {
    return deployArchive(archive, findSource(archive.getLocation(), prefs));
  }

  /**
   * Deploys an archive with the given dependency source (may be null).
   */
  public ComponentDeployment deployArchive(ComponentArchive archive, ComponentDependencySource source)
    throws ComponentArchiveException {
    ComponentDescriptor descriptor = readDescriptor(archive.getLocation());
    ComponentDeployment deployment = new ComponentDeployment(descriptor, archive, source);
    synchronized (ComponentArchiveProcessor.class) {
      lastDeployment = deployment;
    }
    return deployment;
  }

  private static ComponentDependencySource findSource(ComponentArchiveLocation loc, ComponentPreferences prefs) {
    if (prefs == null || loc == null || loc.getJarFilePath() == null) {
      return null;
    }
    String path = loc.getJarFilePath();
    File jar = new File(loc.getIsRelativeFilePath() ? loc.convertToAbsolute(path) : path).getAbsoluteFile();
    ComponentDependencySource appSource = null;
    for (ComponentDependencySource source : prefs.getDependencySources()) {
      File dir = source.getBaseDir();
      if (dir != null && dir.getAbsoluteFile().equals(jar.getParentFile())) {
        return source;
      }
      if (source.isApplicationSource()) {
        appSource = source;
      }
    }
    return appSource != null && isOnClassPath(jar) ? appSource : null;
  }

  /**
   * Returns true if the jar is on the application's class path.
   */
  static boolean isOnClassPath(File jar) {
    for (File f : getClassPathJars()) {
      if (f.getAbsoluteFile().equals(jar)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the jar's manifest names a runnable class.
   */
  static boolean namesRunnable(File jar) {
    try {
      java.util.jar.JarFile jf = new java.util.jar.JarFile(jar);
      try {
        Manifest mf = jf.getManifest();
        return mf != null && mf.getMainAttributes().getValue(NL_RUNNABLE_CLASS) != null;
      } finally {
        jf.close();
      }
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Returns the jars on the application's class path.
   */
  static Vector<File> getClassPathJars() {
    Vector<File> jars = new Vector<File>();
    String cp = System.getProperty(NL_CLASS_PATH);
    if (cp != null) {
      for (String entry : cp.split(File.pathSeparator)) {
        File f = new File(entry);
        if (f.isFile() && f.getName().toLowerCase().endsWith(NL_JAR)) {
          jars.add(f);
        }
      }
    }
    return jars;
  }

  /**
   * Reads the component descriptor from the manifest of the archive at the given location.
   */
  public ComponentDescriptor readDescriptor(ComponentArchiveLocation loc) throws ComponentArchiveException {
    InputStream in = loc == null ? null : loc.getArchiveInputStream();
    if (in == null) {
      throw new ComponentArchiveException(ResourceBundleManager.getString(NL_NO_MANIFEST, new Object[] { String.valueOf(loc) }));
    }
    try {
      JarInputStream jar = new JarInputStream(in);
      try {
        Manifest mf = jar.getManifest();
        if (mf == null) {
          throw new ComponentArchiveException(ResourceBundleManager.getString(NL_NO_MANIFEST, new Object[] { String.valueOf(loc) }));
        }
        Attributes a = mf.getMainAttributes();
        ComponentDescriptor cd = new ComponentDescriptor();
        cd.setComponentName(a.getValue(NL_COMPONENT_NAME));
        cd.setComponentDescription(a.getValue(NL_COMPONENT_DESCRIPTION));
        cd.setRunnableClassName(a.getValue(NL_RUNNABLE_CLASS));
        cd.setRunnableOutputClassName(a.getValue(NL_RUNNABLE_OUTPUT_CLASS));
        String priority = a.getValue(NL_COMPONENT_PRIORITY);
        if (priority != null) {
          try {
            cd.setComponentPriority(new ComponentPriority(Integer.parseInt(priority.trim())));
          } catch (NumberFormatException e) {
            throw new ComponentArchiveException(e);
          }
        }
        if (cd.getRunnableClassName() == null) {
          throw new ComponentArchiveException(ResourceBundleManager.getString(NL_NO_RUNNABLE, new Object[] { String.valueOf(loc) }));
        }
        return cd;
      } finally {
        jar.close();
      }
    } catch (IOException e) {
      throw new ComponentArchiveException(e);
    }
  }
}
