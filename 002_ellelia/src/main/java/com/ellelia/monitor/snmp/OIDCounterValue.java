/*
 * A counter value that also carries the OID string it was read from. writeExternal writes a
 * version, then the CounterValue fields, then the OID; readExternal expects the same order.
 */
package com.ellelia.monitor.snmp;

import com.ellelia.monitor.output.CounterValue;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * There is an additional parameter which contains OID of the value in the agent
 * repository.
 */
public class OIDCounterValue extends CounterValue
{
  private static final int VERSION = 1;  
  
  /**
   * No constructor sets this; it stays null until setOid is called.
   */
  protected String _oid;

  public OIDCounterValue()
  {
  }

  public OIDCounterValue(double value)
  {
    super(value);
  }

  public OIDCounterValue(long value)
  {
    super(value);
  }

  public OIDCounterValue(double value, String id, String title)
  {
    super(value, id, title);
  }

  public OIDCounterValue(long value, String id, String title)
  {
    super(value, id, title);
  }

  // ------------------------------------------------------------------
  // Public methods
  // ------------------------------------------------------------------

  public void setOid(String oid)
  {
    _oid = oid;
  }

  public String getOid()
  {
    return _oid;
  }

  //============================================
  //{{ Serialization support

  /**
   * @see Externalizable.
   */
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();
    super.readExternal(in);
    switch (version)
    {
      case 1:
        // The OID is read after the CounterValue fields, the same order writeExternal uses. Any
        // version other than 1 is rejected.
        _oid = in.readUTF("oid");
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
    // The field names "oid" and "community" style labels pass through to SerializationOutput; the
    // "oid" label must match the one readExternal asks for.
    out.writeUTF(_oid, "oid");
  }
  
  //}}
}
