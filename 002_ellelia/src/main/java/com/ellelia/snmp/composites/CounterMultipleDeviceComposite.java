/*
 * Abstract layer that adds only a version marker between SNMPCompositeData and its shown
 * subclasses. A CPUComposite stream therefore holds two version ints in a row, its own and then
 * this one, before the SNMPCompositeData fields.
 */
package com.ellelia.snmp.composites;

import com.ellelia.snmp.SNMPCompositeData;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public abstract class CounterMultipleDeviceComposite extends SNMPCompositeData
{
  private final static int version = 1;

  public CounterMultipleDeviceComposite()
  {
    super();
  }


  public synchronized void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();
    super.readExternal(in);
    // Any version other than 1 raises UnsupportedVersion, but only after super.readExternal has
    // read its share, so the stream has already advanced past it.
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
    out.writeIntVersion(CounterMultipleDeviceComposite.version);
    super.writeExternal(out);
  }
}
