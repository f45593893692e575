/*
 * Counter for one SNMP OID. Its ID defaults to a fixed OID constant and its title defaults to the
 * ID. It holds an optional CounterValueOperation, created empty by default. Serialization writes
 * that operation after the Counter fields, behind a hasOperation flag, so a null operation is
 * written as just the flag.
 */
package com.ellelia.monitor.snmp;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.CounterValueOperation;
import com.ellelia.monitor.CounterValueOperationProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class SNMPCounter extends Counter implements CounterValueOperationProvider
{
  private static final int VERSION = 1;

  private static final String NL_DEFAULT_OID = ".1.3.6.1.2.1";
  public static String getDefaultOID()
  {
    return NL_DEFAULT_OID;
  }

  /**
   * An optional CounterValueOperation.
   */
  private CounterValueOperation _operation = new CounterValueOperation();

  public SNMPCounter()
  {
    // Chains to the two-argument constructor, so a default counter has the default OID as both its
    // ID and its title.
    this(getDefaultOID());
  }

  public SNMPCounter(String id)
  {
    this(id, id);
  }

  public SNMPCounter(String id, String title)
  {
    super();
    // A counter starts in state 2, the state SNMPAgent.collect gives a counter whose value came
    // back without an error. collect later sets state 1 on counters that return no value or an
    // error.
    state = 2;
    setID(id);
    setTitle(title);
  }

  // -----------------------------------------------------------------
  // CounterValueOperationProvider methods
  // -----------------------------------------------------------------

  public CounterValueOperation getCounterValueOperation()
  {
    return _operation;
  }

  public void setCounterValueOperation(CounterValueOperation operation)
  {
    _operation = operation;
  }

  //----------------------------------------------
  // Counter methods
  //----------------------------------------------

  public String getDetails()
  {
    return getID();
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
        // A missing flag reads as false and leaves the default operation from the field
        // initializer in place rather than null.
        boolean hasOperation = in.readBoolean("hasOperation", false);
        if (hasOperation) {
          _operation = CounterValueOperation.readFrom(in);
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);

    // When the operation was set to null, only a false flag is written. A later read keeps the
    // default empty operation, so null does not survive a round trip.
    boolean hasOperation = _operation != null;
    out.writeBoolean(hasOperation, "hasOperation", false);
    if (hasOperation)
    {
      _operation.writeOn(out);
    }
  }

  //}}
}
