/*
 * Base type for strategies that load the data behind an output source; its stream carries nothing
 * but a version number. readFrom and writeOn frame the object with its class name, so the matching
 * subclass, which needs a public no-argument constructor, is recreated before its own readExternal
 * runs.
 */
package com.ellelia.simulator.output.composite;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public abstract class OutputLoader implements ParasoftExternalizable {

  private static final int version = 1;

  /**
   * OutputSourceView calls this on a worker thread and does not read the returned flag.
   */
  public abstract boolean loadOutput(OutputSource source);

  @Override
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    switch (version) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  @Override
  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(version);
  }

  public static OutputLoader readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    OutputLoader loader = null;
    in.startClass();
    String className = in.readClassName();
    try {
      loader = (OutputLoader)Class.forName(className).newInstance();
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }

    loader.readExternal(in);
    in.endClass();
    return loader;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

}
