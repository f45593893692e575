/*
 * Serializes a CounterMultipleDeviceComposite subtype that carries no fields of its own. Its
 * version int precedes the superclass's own version marker and the SNMPCompositeData fields.
 */
package com.ellelia.snmp.composites;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class NetworkComposite extends CounterMultipleDeviceComposite
{
  private final static int version = 1;

  public NetworkComposite()
  {
    super();
  }

  public synchronized void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();
    super.readExternal(in);
    // Versions other than 1 throw UnsupportedVersion, but only after the superclass data has been
    // read.
    switch (version) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public synchronized void writeExternal(SerializationOutput out)
    throws IOException
  {
    out.writeIntVersion(NetworkComposite.version);
    super.writeExternal(out);
  }
}
