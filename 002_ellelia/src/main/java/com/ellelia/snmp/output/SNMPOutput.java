/*
 * Serializes an SNMP monitor group behind a version tag: reads accept layouts 1 and 2, while
 * writes always produce layout 2, which holds only the superclass state.
 */
package com.ellelia.snmp.output;

import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class SNMPOutput extends MonitorGroupOutput
{
  /**
   * Tag written ahead of each serialized form; readExternal also accepts 1.
   */
  private final static int version = 2;

  public synchronized void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    // The tag precedes the superclass data, so it must be read first; this local shadows the class
    // constant.
    int version = in.readIntVersion();
    super.readExternal(in);
    switch (version)
    {
      // Version 1 layout: superclass state, then a count, then that many
      // MonitorOutput entries.
      case 1:
        {
          int monitorOutputsSize = in.readInt("monitorOutputsSize");
          // Cleared first so the decoded entries replace any already held instead of being
          // appended.
          monitorOutputs.removeAllElements();
          for (int i = 0; i < monitorOutputsSize; i++)
          {
            monitorOutputs.add(MonitorOutput.readFrom(in));
          }
        }
        break;
      // Version 2 layout: superclass state only.
      case 2:
        break;
      // Any other tag, such as 3, throws only after the superclass state has been read.
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public synchronized void writeExternal(SerializationOutput out)
    throws IOException
  {
    // Written before the superclass state to match the order readExternal reads them.
    out.writeIntVersion(SNMPOutput.version);
    super.writeExternal(out);
  }
}
