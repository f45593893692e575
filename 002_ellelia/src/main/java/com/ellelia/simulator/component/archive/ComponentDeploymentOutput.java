package com.ellelia.simulator.component.archive;

/**
 * The result of deploying one component archive: the deployment, or the
 * error that kept it from deploying, and where the archive is.
 */
public class ComponentDeploymentOutput {

  private final ComponentArchiveLocation location;
  private final ComponentDeployment deployment;
  private final ComponentArchiveException exception;

  public ComponentDeploymentOutput(ComponentArchiveLocation location, ComponentDeployment deployment,
                                   ComponentArchiveException exception) {
    this.location = location;
    this.deployment = deployment;
    this.exception = exception;
  }

  public ComponentArchiveLocation getLocation() {
    return location;
  }

  /**
   * Returns the deployment, or null if deploying failed.
   */
  public ComponentDeployment getDeployment() {
    return deployment;
  }

  /**
   * Returns the error that kept the archive from deploying, or null.
   */
  public ComponentArchiveException getException() {
    return exception;
  }

  public String toString() {
    return deployment != null ? String.valueOf(deployment.getDescriptor()) : String.valueOf(location);
  }
}
