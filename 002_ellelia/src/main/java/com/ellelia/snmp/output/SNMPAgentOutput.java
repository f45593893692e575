/*
 * Serializes a MonitorOutput behind a leading version int. Writing always emits version 2 followed
 * by the MonitorOutput data, while reading also accepts the older version 1 layout.
 */
package com.ellelia.snmp.output;

import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class SNMPAgentOutput extends MonitorOutput
{

  private final static int version = 2;

  public synchronized void readExternal(SerializationInput in) 
    throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();
    super.readExternal(in);
    switch (version)
    {
    case 2: break;
    // Version 1 streams carry the id and a count of counter values after the superclass data. The
    // vector is emptied first so no old entries survive, and each value is rebuilt with
    // CounterValue.readFrom.
    case 1:
      {
        id = in.readUTF("id");
        
        int size = in.readInt("size");
        counterValues.removeAllElements();
        for (int i = 0; i < size; i++)
        {
          counterValues.add(CounterValue.readFrom(in));
        }
      }
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeIntVersion(SNMPAgentOutput.version);
    super.writeExternal(out);
  }

}
