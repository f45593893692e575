/*
 * Abstract metric that adds a numeric status to QOSMetric and appends its own version number after
 * the base metric's serialized fields.
 */
package com.ellelia.simulator.qos;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public abstract class QOSNumberMetric extends QOSMetric {
  // Constants -----------------------------------------------------------
  private static final int VERSION = 1;

  // Members -------------------------------------------------------------
  protected Number numericStatus;

  // Public --------------------------------------------------------------
  public Number getNumericStatus() {
    return this.numericStatus;
  }

  public void readExternal (SerializationInput in) throws IOException,
  ClassNotFoundException {
    // The order must mirror writeExternal: the base metric's fields come first, then this class's
    // version; only version 1 is accepted and any other value throws UnsupportedVersion.
    super.readExternal (in);
    int version = in.readIntVersion ();

    switch (version) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion (version);
    }
  }

  public void writeExternal (SerializationOutput out) throws IOException {
    // The base metric's fields are written inside a buffering block, and this class's version goes
    // out after that block.
    out.startBufferingWrites();
    super.writeExternal (out);
    out.stopBufferingWrites();
    out.writeIntVersion (QOSNumberMetric.VERSION);
  }
}
