package com.ellelia.simulator;

/**
 * This class can be safely instantiated by clients and is used
 * to create the InstanceInfo objects. For creating an
 * instance of InstanceInfo for the master instance, use
 * createMasterInstance() method.
 * 
 * @see Instance
 * @see InstanceInfo
 */
public class InstanceInfoFactory 
{
  /**
   * Construction. Can be instantiated and used by clients.
   */
  public InstanceInfoFactory()
  {
  }

  /**
   * Create InstanceInfo object for the Master Instance.
   */
  public static InstanceInfo createMasterInstance()
  {
    String NL_LOCALHOST = "localhost";
    // This builds the same value as InstanceInfo.createMasterInstance: localhost with port 0,
    // which isMasterInstance accepts.
    return new InstanceInfo(NL_LOCALHOST, 0);
  }
}
