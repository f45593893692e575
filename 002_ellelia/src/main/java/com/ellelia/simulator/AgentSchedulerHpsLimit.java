/*
 * Holds one integer limit for an agent scheduler and saves or restores it through the project's
 * versioned serialization. A value above zero counts as a limit, and zero or a negative value
 * counts as none. readFrom and writeOn wrap the field data in a class block that carries the
 * concrete class name, so reading rebuilds the same type that was written.
 */
package com.ellelia.simulator;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class AgentSchedulerHpsLimit implements ParasoftExternalizable {
  // serialization
  private static final int VERSION = 1;

  public static final int DEFAULT_LIMIT = 1;
  public static final int NO_LIMIT = 1;

  /**
   * Starts at 0, so a new instance reports no limit until a setter runs.
   */
  protected int constLimit = 0;

  public AgentSchedulerHpsLimit() {
  }

  public void setDefaultLimit() {
    constLimit = DEFAULT_LIMIT;
  }

  public void setNoLimit() {
    constLimit = 0;
  }

  public void setConstantLimit(int limit) {
    constLimit = limit;
  }

  public int getConstantLimit() {
    return this.constLimit;
  }

  /**
   * Negative values, which setConstantLimit stores without any check, also return false here.
   */
  public boolean hasLimit() {
    if (constLimit > 0) {
      return true;
    } else {
      return false;
    }
  }

  public void copy(AgentSchedulerHpsLimit other) {
    this.constLimit = other.constLimit;
  }

  /**
   * readExternal
   *
   * @param input SerializationInput
   *
   * @throws IOException
   * @throws ClassNotFoundException
   *
   */
  public void readExternal(SerializationInput input) throws IOException, ClassNotFoundException {
    // Only version 1 is known; any other number throws UnsupportedVersion before any field is
    // read.
    int version = input.readIntVersion();
    switch (version) {
      case 1:
        this.constLimit = input.readInt("constLimit");
        break;
      default:
        throw new UnsupportedVersion( version);
    }
  }


  /**
   * writeExternal
   *
   * @param output SerializationOutput
   *
   * @throws IOException
   *
   */
  public void writeExternal(SerializationOutput output) throws IOException {
    output.writeIntVersion(VERSION);
    output.writeInt(this.constLimit,"constLimit");
  }

  public static AgentSchedulerHpsLimit readFrom(SerializationInput in) throws IOException,
      ClassNotFoundException {
    AgentSchedulerHpsLimit limit = null;
    in.startClass();
    String className = in.readClassName();
    try {
      // The named class needs a public no-argument constructor; any reflection or cast failure is
      // rethrown as an IOException that keeps only the original message.
      limit = (AgentSchedulerHpsLimit) Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    limit.readExternal(in);
    in.endClass();
    return limit;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    // Must mirror readFrom step for step: class start, class name, version and field, then class
    // end.
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

}
