package com.ellelia.simulator.component.archive;

import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.dependency.ComponentDependencySource;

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
 * (optionally) Component-Priority.
 */
public class ComponentArchiveProcessor {

  private static final String NL_COMPONENT_NAME = "Component-Name"; //$NON-NLS-1$
  private static final String NL_COMPONENT_DESCRIPTION = "Component-Description"; //$NON-NLS-1$
  private static final String NL_RUNNABLE_CLASS = "Runnable-Class"; //$NON-NLS-1$
  private static final String NL_RUNNABLE_OUTPUT_CLASS = "Runnable-Output-Class"; //$NON-NLS-1$
  private static final String NL_COMPONENT_PRIORITY = "Component-Priority"; //$NON-NLS-1$
  private static final String NL_NO_MANIFEST = "Component archive has no manifest: "; //$NON-NLS-1$
  private static final String NL_NO_RUNNABLE = "Component archive names no runnable class: "; //$NON-NLS-1$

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
   * Reads the component descriptor from an archive's manifest and deploys it,
   * with the first dependency source of the preferences (if any).
   */
  public ComponentDeployment deployArchive(ComponentArchive archive, ComponentPreferences prefs)
    throws ComponentArchiveException {
    ComponentArchiveLocation loc = archive.getLocation();
    ComponentDescriptor descriptor = readDescriptor(loc);
    ComponentDependencySource source = null;
    if (prefs != null && !prefs.getDependencySources().isEmpty()) {
      source = prefs.getDependencySources().firstElement();
    }
    ComponentDeployment deployment = new ComponentDeployment(descriptor, archive, source);
    synchronized (ComponentArchiveProcessor.class) {
      lastDeployment = deployment;
    }
    return deployment;
  }

  /**
   * Reads the component descriptor from the manifest of the archive at the given location.
   */
  public ComponentDescriptor readDescriptor(ComponentArchiveLocation loc) throws ComponentArchiveException {
    InputStream in = loc == null ? null : loc.getArchiveInputStream();
    if (in == null) {
      throw new ComponentArchiveException(NL_NO_MANIFEST + loc);
    }
    try {
      JarInputStream jar = new JarInputStream(in);
      try {
        Manifest mf = jar.getManifest();
        if (mf == null) {
          throw new ComponentArchiveException(NL_NO_MANIFEST + loc);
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
          throw new ComponentArchiveException(NL_NO_RUNNABLE + loc);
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
