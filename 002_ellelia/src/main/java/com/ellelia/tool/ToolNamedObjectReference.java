package com.ellelia.tool;

import com.ellelia.app.DefaultNamedObjectReference;
import com.ellelia.util.NamedObject;

/**
 * The reference a {@link ToolReference} holds to the tool it stands for. It
 * only resolves to real tools, never to another tool reference.
 */
public class ToolNamedObjectReference extends DefaultNamedObjectReference {

  public ToolNamedObjectReference() {
    super();
  }

  public ToolNamedObjectReference(String name) {
    super(name);
  }

  public ToolNamedObjectReference(Tool tool) {
    super(tool);
  }

  /**
   * Only tools that are not themselves references can be referred to.
   */
  protected boolean allowReference(NamedObject nob) {
    return (nob instanceof Tool) && !(nob instanceof ToolReference);
  }
}
