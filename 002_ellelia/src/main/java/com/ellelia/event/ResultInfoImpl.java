/*
 * Holds one batch result: a name, a status and details. All three are set once in the constructor
 * and returned unchanged. The getters are final, so subclasses cannot change what they return.
 */
package com.ellelia.event;

/**
 * Basic implementation of a batch result
 */
public class ResultInfoImpl implements ResultInfo {
  private final String _name;
  private final ResultStatus _resultStatus;
  private final String _details;

  public ResultInfoImpl(String name, ResultStatus resultStatus, String details) {
    _name = name;
    _resultStatus = resultStatus;
    _details = details;
  }
  
  public final String getName() {
    return _name;
  }

  public final ResultStatus getResultStatus() {
    return _resultStatus;
  }

  public final String getDetails() {
    return _details;
  }
}
