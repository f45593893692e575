/*
 * Serializes an SNMPCompositeData subtype with no extra fields. A version int is written before
 * the superclass data, and on reading it is read first and checked after the superclass data.
 */
package com.ellelia.snmp.composites;

import com.ellelia.snmp.SNMPCompositeData;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class MemoryComposite extends SNMPCompositeData
{
  private final static int version = 1;

  public MemoryComposite()
  {
    super();
  }

  public synchronized void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();
    super.readExternal(in);
    // Version 1 is the only accepted layout, and an unknown value throws UnsupportedVersion once
    // the superclass fields are read.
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
    out.writeIntVersion(MemoryComposite.version);
    super.writeExternal(out);
  }
}
