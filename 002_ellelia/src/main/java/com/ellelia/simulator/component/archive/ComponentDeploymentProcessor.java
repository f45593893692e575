package com.ellelia.simulator.component.archive;

import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.dependency.ComponentDependencySource;
import com.ellelia.util.Branch;

import java.io.File;
import java.util.Vector;

/**
 * Finds and deploys the component archives (jars) in the folders of the
 * component preferences' dependency sources; for the application's own
 * source, the jars on the class path that name a runnable.
 */
public class ComponentDeploymentProcessor {

  private static final String NL_JAR = ".jar"; //$NON-NLS-1$

  private final ComponentPreferences prefs;
  private final Branch parent;
  private Vector<ComponentDeploymentOutput> cache;

  public ComponentDeploymentProcessor(ComponentPreferences prefs, Branch parent) {
    this.prefs = prefs;
    this.parent = parent;
  }

  /**
   * Deploys every component archive found; an archive that fails gives an
   * output holding the error.
   *
   * @param refreshOnly if true and archives were already found, those results are returned
   * @param displayProgress unused: deploying is quick enough to need no progress display
   */
  public synchronized Vector<ComponentDeploymentOutput> getComponentDeployments(boolean refreshOnly,
                                                                               boolean displayProgress) {
    if (refreshOnly && cache != null) {
      return cache;
    }
    Vector<ComponentDeploymentOutput> outputs = new Vector<ComponentDeploymentOutput>();
    ComponentArchiveProcessor processor = new ComponentArchiveProcessor();
    for (ComponentDependencySource source : prefs.getDependencySources()) {
      if (source.isApplicationSource()) {
        // Built-in components: the application's jars that name a runnable.
        for (File f : ComponentArchiveProcessor.getClassPathJars()) {
          if (ComponentArchiveProcessor.namesRunnable(f)) {
            deploy(processor, f, source, outputs);
          }
        }
        continue;
      }
      File dir = source.getBaseDir();
      File[] files = dir == null ? null : dir.listFiles();
      if (files == null) {
        continue;
      }
      for (File f : files) {
        if (f.isFile() && f.getName().toLowerCase().endsWith(NL_JAR)) {
          deploy(processor, f, source, outputs);
        }
      }
    }
    cache = outputs;
    return outputs;
  }

  private void deploy(ComponentArchiveProcessor processor, File jar, ComponentDependencySource source,
                      Vector<ComponentDeploymentOutput> outputs) {
    ComponentArchiveLocation loc = new ComponentArchiveLocation(parent);
    loc.setJarFilePath(jar);
    try {
      ComponentDeployment d = processor.deployArchive(new ComponentArchive(loc), source);
      outputs.add(new ComponentDeploymentOutput(loc, d, null));
    } catch (ComponentArchiveException e) {
      outputs.add(new ComponentDeploymentOutput(loc, null, e));
    }
  }
}
