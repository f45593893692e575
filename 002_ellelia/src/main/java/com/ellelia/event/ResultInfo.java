package com.ellelia.event;

/**
 * Basic interface for queries on a batch result
 */
public interface ResultInfo {
  /**
   * Implemented by ResultInfoImpl as a holder of fixed values.
   */
  String getName();
  ResultStatus getResultStatus();
  String getDetails();
}
