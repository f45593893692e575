package com.ellelia.simulator.output;

import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.monitor.InstanceSnapshot;
import com.ellelia.util.CopyUtil;

import java.util.Vector;

/**
 * An OutputSnapshotCommon stores data useful for any snapshot that can
 * be clearly tracked to a particular cluster output: collection times,
 * trimmed copies of merged instance outputs, instance snapshots and
 * monitors output.
 *
 */
public class OutputSnapshotCommon
{
//
//  Members
//////////////////////////////////////////////////////////////////////////////

  /**
   * This date is the time when the data was collected, expressed in milliseconds.
   */
  protected long collectionTimeMs = 0;

  /**
   * This value indicates how big of a collection window was used in order to 
   * pick up trailing data or partial collections, expressed in milliseconds.
   */
  protected long collectionPeriodMs = 0;

  /**
   * The mergedInstOutputs collection contains merged output from a single run instance.
   * Because there can be multiple (local and remote) instances, output is separated 
   * by instance.
   */
  protected Vector<MergedInstanceOutput> mergedInstOutputs = new Vector<MergedInstanceOutput>();

  /**
   * The instance snapshots, one per added instance output.
   */
  protected Vector<InstanceSnapshot> instanceSnapshots = new Vector<InstanceSnapshot>();

  /**
   * Monitors output.
   */
  protected MonitorGroupOutput monitorsOutput;


//
//  Access Methods
//////////////////////////////////////////////////////////////////////////////
    
  /**
   * This date is the time when the data was collected, expressed in milliseconds.
   */
  public long getCollectionTimeMs() 
  {
    return collectionTimeMs;
  } // getCollectionTimeMs()

    
  /**
   * This date is the time when the data was collected, expressed in milliseconds.
   */
  public void setCollectionTimeMs(long collectionTimeMs)
  {
    this.collectionTimeMs = collectionTimeMs;
  } // setCollectionTimeMs()

    
  /**
   * This value indicates how big of a collection window was used in order to 
   * pick up trailing data or partial collections, expressed in milliseconds.
   */
  public long getCollectionPeriodMs() 
  {
    return collectionPeriodMs;
  } // getCollectionPeriodMs()

  
  /**
   * This value indicates how big of a collection window was used in order to 
   * pick up trailing data or partial collections, expressed in milliseconds.
   */
  public void setCollectionPeriodMs(long collectionPeriodMs) 
  {
    this.collectionPeriodMs = collectionPeriodMs;
  } // setCollectionPeriodMs()

  /**
   * The mergedInstOutputs collection contains merged output from a single run instance.
   * Because there can be multiple (local and remote) instances, output is separated 
   * by instance.
   */
  public Vector<MergedInstanceOutput> getMergedInstOutputs() 
  {
    return mergedInstOutputs;
  } // getMergedInstOutputs()


  /**
   * Stores a trimmed copy of the given merged instance output.
   */
  public void addMergedInstanceOutput(MergedInstanceOutput mio) 
  {
    try {
      // trim() is applied to the result of CopyUtil.copy(), never to mio itself.
      MergedInstanceOutput mioCopy = CopyUtil.copy(mio);
      mioCopy.trim();
      mergedInstOutputs.add(mioCopy);
    }
    catch(Exception e) {
      // On failure the error is logged and nothing is added. mergedInstOutputs can then be shorter
      // than instanceSnapshots, so the two lists cannot be matched by index.
      Log.general().error(e);
    }
  } // addMergedInstanceOutput()


  /**
   * Stores the given instance snapshot.
   */
  public void addInstanceSnapshot(InstanceSnapshot is) 
  {
    // There is no null check; whatever is passed in is stored.
    instanceSnapshots.add(is);
  } // addInstanceSnapshot()


  /**
   * The instanceSnapshots collection contains snapshots of the output from run instances.
   * Because there can be multiple (local and remote) instances, snapshots are separated 
   * by instance.
   */
  public Vector<InstanceSnapshot> getInstanceSnapshots() 
  {
    // This returns the live vector, so changes made by callers affect this object.
    return instanceSnapshots;
  } // getInstanceSnapshots()


  /**
   * Get the monitors output.
   */
  public MonitorGroupOutput getMonitorsOutput() {
    return monitorsOutput;
  }

  /**
   * Store the monitors output.
   */
  public void setMonitorsOutput(MonitorGroupOutput monitorsOutput) {
    this.monitorsOutput = monitorsOutput;
  }  
}
