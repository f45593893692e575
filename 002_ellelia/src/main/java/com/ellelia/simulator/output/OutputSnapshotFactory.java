package com.ellelia.simulator.output;

/**
 * An OutputSnapshotFactory is a simple abstract factory often
 * created by outside systems so that snapshot types may be 
 * changed based on requirements needs.  An example would be
 * extending the OutputSnapshot class to provide special views
 * for the data.  Such a snapshot would be useful for renderers
 * which also desired to render special data that is only used
 * for viewing by an external system.
 *
 */
public abstract class OutputSnapshotFactory 
{
//
//  Members
//////////////////////////////////////////////////////////////////////////////
  
  /**
   * The SingletonImplementation that will be used to create OutputSnapshots.
   */
  private static OutputSnapshotFactory instance;

  
//
//  Factory Methods
//////////////////////////////////////////////////////////////////////////////
    
  /**
   * This is the method used by other systems to set a OutputSnapshotFactory singleton 
   * implementation for obtaining OutputSnapshots (e.g.,
   * for rendering in renderers or capture systems).  
   *
   * @param instance The implementation of the instance factory singleton.
   */
  public static void setFactoryInstance(OutputSnapshotFactory instance) 
  {
    // The field is static and set without synchronization. The last call wins, and null is
    // accepted.
    OutputSnapshotFactory.instance = instance;
  } // setFactoryInstance()
    
    
  /**
   * This is the factory method used by other systems in order 
   * to access the factory instance.  It is assumed that the 
   * instance may be null, but this is quite specialized use.
   *
   * @return The instance of the factory singleton or null.
   */
  public static OutputSnapshotFactory getFactoryInstance() 
  {
    // This returns null until setFactoryInstance() has been called, so callers must check the
    // result before calling createSnapshot().
    return OutputSnapshotFactory.instance;
  } // getFactoryInstance()

  
  /**
   * This is the method used to create the OutputSnapshot. 
   * It invokes the implementation defined methods which may create
   * a "derived" class.
   */
  public abstract OutputSnapshot createSnapshot();

}
