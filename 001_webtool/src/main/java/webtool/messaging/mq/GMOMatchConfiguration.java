/*
 * Holds the get-message match options as an integer configuration that defaults to 3. It writes
 * that value behind a one-byte version and supplies a GMOMatchConfigurationControl bound to itself
 * as its editor.
 */
package webtool.messaging.mq;

import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

/**
 * A configuration for the MQGMO match options.
 * 
 */
public class GMOMatchConfiguration extends ApplyableIntConfiguration
{
  // For setting backwards compatibility.
  public static boolean FIX = false;

  private static final int VERSION = 2;
  private static final String NL_LABEL = "MQGetMessageOptions.matchOptions";


  public GMOMatchConfiguration() {
    // MQMO_MATCH_MSG_ID | MQMO_MATCH_CORREL_ID
    super(0x1 | 0x2);
    init(NL_LABEL);
  }

  public Component createControl(Branch parentBranch) {
    return new GMOMatchConfigurationControl(this, parentBranch);
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    // The version byte precedes the base class data, which is the order readExternal reads them
    // in.
    out.writeByteVersion(VERSION);

    super.writeExternal(out);
  }

  public void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    // Only versions 1 and 2 pass; any other version throws before a value is read.
    if (version > VERSION || version < 1) throw new UnsupportedVersion(version);

    if (version == 1 && FIX) {
      // version 1 data has an extra byte before the value
      in.readByte("");
      setInt(in.readInt("value"));
    }
    else {
      super.readExternal(in);
    }

    switch (version) {
      case 1: // fall through
      case 2:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }
}
