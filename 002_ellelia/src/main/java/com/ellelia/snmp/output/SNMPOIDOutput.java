/*
 * Counter value with its own version int in front. Version 2 hands the rest to CounterValue, while
 * version 1 is read field by field with no CounterValue section.
 */
package com.ellelia.snmp.output;

import com.ellelia.monitor.output.CounterValue;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class SNMPOIDOutput extends CounterValue
{
  private final static int version = 2;

  public SNMPOIDOutput()
  {
  }

  public synchronized void readExternal(SerializationInput in) throws
      IOException,
      ClassNotFoundException
  {
    int version = in.readIntVersion();
    // Unlike the other readers here, super.readExternal runs inside the switch, only for version
    // 2.
    switch (version)
    {
      case 2:
        super.readExternal(in);
        break;
      case 1:
        // Version 1 held oid, description and value in that order. The oid becomes the id, and the
        // description is read only to move the stream past it.
        setID(in.readUTF("oid"));
        in.readUTF("description");
        longValue = in.readLong("value");
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public synchronized void writeExternal(SerializationOutput out) throws
      IOException
  {
    out.writeIntVersion(SNMPOIDOutput.version);
    super.writeExternal(out);
  }
}
