package com.ellelia.simulator.component.archive;

import java.io.Serializable;

/**
 * Describes what is deployed on a machine: the component archive (whose
 * checksum tells whether another machine has the same one).
 */
public class DeploymentDescriptor implements Serializable {

  private static final long serialVersionUID = 1L;

  private ComponentArchive archive;

  public DeploymentDescriptor() {
    this(new ComponentArchive());
  }

  public DeploymentDescriptor(ComponentArchive archive) {
    this.archive = archive;
  }

  public ComponentArchive getArchive() {
    return archive;
  }

  public void setArchive(ComponentArchive archive) {
    this.archive = archive;
  }
}
