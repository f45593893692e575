/*
 * Integer-valued configuration for the put-queue open options, starting at 16, with "Put Queue
 * Open Options" as its label and OOPutConfigurationControl as its editor. Its serialized form is a
 * version byte followed by the integer base class's own data.
 */
package webtool.messaging.mq;

import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

public class ApplyableOOPutConfiguration extends ApplyableIntConfiguration {
  private static final int    VERSION  = 1;
  private static final String NL_LABEL = "Put Queue Open Options";

  public ApplyableOOPutConfiguration() {
    // The integer configuration base class starts with the value 16.
    super(16);

    init(NL_LABEL);
  }

  public Component createControl(Branch parentBranch) {
    return new OOPutConfigurationControl(this, parentBranch);
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    // The version byte comes before the superclass data, so readExternal must read it first.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();

    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);

    // Only version 1 exists, so no fields beyond the superclass data are read.
    switch (version) {
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }
}
