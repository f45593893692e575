package com.ellelia.gui;

import com.ellelia.tool.OutputProvider;
import com.ellelia.util.RelocatableBranch;

/**
 * An output together with the provider that owns it, recorded when the output is added to the
 * tree and connected to its provider when the tree is applied.
 */
public class OwnedObject {
  final OutputProvider owner;
  final RelocatableBranch branch;

  public OwnedObject(OutputProvider owner, RelocatableBranch branch) {
    this.owner = owner;
    this.branch = branch;
  }

  public OutputProvider getOwner() {
    return owner;
  }

  public RelocatableBranch getBranch() {
    return branch;
  }

  /** Adds the output to its provider. */
  public void connect() {
    branch.setParentBranch(owner);
    owner.addOutput(branch);
  }
}
