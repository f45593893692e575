/*
 * A counter that carries a value operation, applies it to each collected value according to the
 * value's type, and saves the operation with the base counter data under a format version. Reading
 * must follow the same order as writing: the version int, then the base fields, then the
 * operation, which only version 2 streams contain.
 */
package com.ellelia.monitor.pdh;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.CounterValueOperation;
import com.ellelia.monitor.CounterValueOperationProvider;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class PdhCounter
    extends Counter
    implements CounterValueOperationProvider{

  /**
   * Format version written by writeExternal; a version 1 stream has no operation, so readExternal
   * keeps the default one built in the constructor.
   */
  private static final int version = 2;

  private CounterValueOperation _operation;

  public PdhCounter() {
    super();
    _operation = new CounterValueOperation();
  }

  public CounterValueOperation getCounterValueOperation() {
    return _operation;
  }

  public void setCounterValueOperation(CounterValueOperation operation) {
    _operation = operation;
  }

  /**
   * Changes cv and returns the same object: type 0 goes through the double overload of apply, type
   * 1 through the long overload, and any other type passes through as it is. A
   * WrongValueTypeException is logged and not rethrown, so the caller always gets cv back.
   */
  public CounterValue applyOperation(CounterValue cv) {
    try{
      switch (cv.getValueType()) {
        case 0:
          cv.setValue(_operation.apply(cv.getDoubleValue()));
          break;
        case 1:
          cv.setValue(_operation.apply(cv.getLongValue()));
          break;
      }
    }catch (WrongValueTypeException x){
      AppLogger.logException(x);
    }
    return cv;
  }

  public synchronized void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException {
    // The version comes first because writeExternal writes it before the base fields.
    int version = in.readIntVersion();

    super.readExternal(in);

    switch(version){
      case 1:
        break;
      case 2:
        _operation = CounterValueOperation.readFrom(in);
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public synchronized void writeExternal(SerializationOutput out)
      throws IOException {
    out.writeIntVersion(version);

    super.writeExternal(out);
    
    _operation.writeOn(out);
  }
}
