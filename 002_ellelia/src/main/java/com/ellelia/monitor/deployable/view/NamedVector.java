/*
 * Vector whose toString returns its constructor name, not its elements.
 */
package com.ellelia.monitor.deployable.view;

import java.util.Vector;

class NamedVector extends Vector {
  protected String name;
  NamedVector (String name) {
    this.name = name;
  }
  public String toString() {
    return this.name;
  }
}
