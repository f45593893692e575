package com.ellelia.simulator.component.archive;

import com.ellelia.simulator.component.dependency.ComponentDependencySource;

import java.io.Serializable;

/**
 * A deployed component: its descriptor, the archive it came from and where
 * its dependencies are.
 */
public class ComponentDeployment implements Serializable {

  private static final long serialVersionUID = 1L;

  private final ComponentDescriptor descriptor;
  private final ComponentArchive archive;
  private final ComponentDependencySource dependencySource;

  public ComponentDeployment(ComponentDescriptor descriptor, ComponentArchive archive,
                             ComponentDependencySource dependencySource) {
    this.descriptor = descriptor;
    this.archive = archive;
    this.dependencySource = dependencySource;
  }

  public ComponentDescriptor getDescriptor() {
    return descriptor;
  }

  public ComponentArchive getArchive() {
    return archive;
  }

  public ComponentDependencySource getDependencySource() {
    return dependencySource;
  }

  /**
   * Returns the descriptor of this deployment, for comparing it with another machine's.
   */
  public DeploymentDescriptor getDeploymentDescriptor() {
    return new DeploymentDescriptor(archive);
  }
}
