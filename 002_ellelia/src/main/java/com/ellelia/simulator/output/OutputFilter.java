package com.ellelia.simulator.output;

/**
 * This interface is used for tuning the behavior of the way outputs are rendered.
 * For example, if an output viewer only wanted to analyze a subset of 
 * output such as a profile, then it could employ a filter.  Filters are
 * build using the filter model that involves testing an accept-flag before
 * acting.
 */
public interface OutputFilter 
{
  /**
   * This method is invoked before an instance ID is used for accessing
   * output.  If this method return false, then that instance id
   * should not be used.
   */
  boolean acceptInstanceID(String instanceID);

  /**
   * This method is invoked before a profile id is used for accessing
   * output.  If this method return false, then that profile id
   * should not be used.
   */
  boolean acceptProfileID(String profileID);

  /**
   * This method is invoked before an output id is used for accessing
   * output.  If this method return false, then that output
   * should not be used.
   */
  boolean acceptOutputID(String outputID);

}
