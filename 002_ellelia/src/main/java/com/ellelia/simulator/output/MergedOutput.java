package com.ellelia.simulator.output;

import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.logger.Log;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringSorter;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Merged output is a combination of 
 * processed outputs from one or more runnables within 
 * one or more profiles run by one or more instances.
 */
public class MergedOutput implements ParasoftExternalizable
{
  /** The serialization version of this class. */
  private static final int version = 1;

  /** 
   * Vector of MergedInstanceOutput objects indicating output partitioned by
   * run instance ID.
   */
  protected Vector<MergedInstanceOutput> instanceOutputs = new Vector<MergedInstanceOutput>();

//
//  Constructors
//////////////////////////////////////////////////////////////////////////////


  /**
   * Constructs MergedOutput.
   */
  public MergedOutput()
  {
  } // MergedOutput()


//
//  Instance Outputs
//////////////////////////////////////////////////////////////////////////////

  /**
   * Gets a vector of merged instance outputs, one per instance run.
   * @return vector of instance outputs
   */
  public Vector<MergedInstanceOutput> getInstanceOutputs() 
  {
    // This returns the live field, not a copy. Callers that change it bypass the lock that merge()
    // and the other synchronized methods hold.
    return instanceOutputs;
  } // getInstanceOutputs()
  
  /**
   * Adds a merged instance output, MUST be called in instance identifier order
   * Mainly used for serialization of output.
   *
   * @param instOutput The instance output to be added.
   */
  public void addInstanceOutput(MergedInstanceOutput instOutput)
  {
    // Unlike merge(), this has no duplicate-ID check and no lock. Adding the same instance ID
    // twice leaves two entries, and getOutput() will only ever find the first.
    instanceOutputs.add(instOutput);
  } // addInstanceOutput()


  /**
   * Merge the instance output into the current merged output.
   */
  public synchronized void merge(MergedInstanceOutput instOutput) 
  {
    // see if this instance output exists in the current list of merged
    // instance outputs.  If not, then just copy it into our list

    Vector instNames = getInstanceIDs();
    ProfileOutput po;
    Enumeration profileOutputs;

    // The contains() check compares with equals() against a freshly built, sorted list of the IDs
    // already held.
    if (!instNames.contains(instOutput.getInstanceID())) {
      // copy it and add it to our list
      try {
        // If the copy fails, the error is logged and reported to the caller as an
        // IllegalStateException; the instance is not added.
        instanceOutputs.add(CopyUtil.copy(instOutput));
      }
      catch(CopyFailedException e) {
        Log.root().error(e.getMessage(),e);
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
    else {
      // find the output for the instance id
      MergedInstanceOutput io = getOutput(instOutput.getInstanceID());
      // getOutput() takes the same lock, so normally it finds the ID just seen in
      // getInstanceIDs(). If it does not, nothing is merged.
      if (io == null) {
        return;
      }
        
      // for each profile output we have, merge into our instances profile
      profileOutputs = instOutput.getOutputs();
      while (profileOutputs.hasMoreElements()) {
        po = (ProfileOutput)profileOutputs.nextElement();
          
        // for each runnable output in the profile output, we will merge it
        // in the correct instance profile output slot 
        Enumeration runnableOutputs = po.getOutputs();
        while (runnableOutputs.hasMoreElements()) {
          SimRunnableOutput ro = (SimRunnableOutput)runnableOutputs.nextElement();
          // Each runnable output is merged under the profile ID it came from, so the existing
          // instance keeps its per-profile partitioning.
          io.merge(ro, po.getProfileID());
        }
      }
    }      
  } // merge()

  /**
   * This is a convenience method for merging specific profile runs of
   * a simulator session and getting the resulting merged output.
   * It allows for more than one profile id from
   * more than one instance id to be merged.  Profile ids is the list of
   * profiles to include in the merge and the list of instance ids
   * is the list of instances to include.
   *
   * @param instanceIDs The Vector of instance ids to merge.
   * @param profileIDs The Vector of profile ids to merge.
   * @return ProfileOutput The new runnable 
   */
  public synchronized ProfileOutput merge(Vector instanceIDs, Vector profileIDs)
  {
    // This passes ExecutionMode(0), not null. Only instances whose execution mode value equals 0
    // contribute. Call the three-argument form with null to include every instance.
    return merge(instanceIDs,profileIDs,new ExecutionMode(0));
  } // merge()
  
  
  /**
   * This is a convenience method for merging specific profile runs of
   * a simulator session and getting the resulting merged output.
   * It allows for more than one profile id from
   * more than one instance id to be merged.  Profile ids is the list of
   * profiles to include in the merge and the list of instance ids
   * is the list of instances to include.
   *
   * @param instanceIDs The Vector of instance ids to merge.
   * @param profileIDs The Vector of profile ids to merge.
   * @param execModeFilter The execution mode filter, or null for all.
   * @return ProfileOutput The new runnable 
   */
  public synchronized ProfileOutput merge(Vector instanceIDs, Vector profileIDs, ExecutionMode execModeFilter)
  {
    String NL_MERGED = "merged";
    // create the instance
    ProfileOutput mergedOutput = new ProfileOutput(NL_MERGED);
    
    int i;
    String curInstanceID;
    MergedInstanceOutput curInstanceOutput;
    ProfileOutput curProfileOutput;

    // Instances are visited in the caller's order. An ID with no stored output is skipped. A null
    // element makes getOutput() throw IllegalArgumentException.
    for (i = 0; i < instanceIDs.size(); i++) {
      curInstanceID = (String)instanceIDs.elementAt(i);
      curInstanceOutput = getOutput(curInstanceID);
      if (curInstanceOutput == null) {
        continue;
      }

      curProfileOutput = curInstanceOutput.merge(profileIDs);
      if (execModeFilter == null) {
        mergedOutput.merge(curProfileOutput);
      }
      else {
        // Modes are compared by getValue(), so two distinct ExecutionMode objects with equal
        // values match.
        if (curInstanceOutput.getExecMode().getValue() == execModeFilter.getValue()) {
          mergedOutput.merge(curProfileOutput);
        }
      }
    }
            
    // If no instance matches, this returns an empty ProfileOutput named "merged" rather than null.
    return mergedOutput;
  } // merge()


//
//  Helper Methods
//////////////////////////////////////////////////////////////////////////////


  /**
   * This returns a vector of strings representing all the profile ids
   * that were completed for this output.  The vector of ids is
   * sorted.
   */
  public synchronized Vector<String> getProfileIDs() 
  {
    SortableVector<String> combinedIDs = new SortableVector<String>();

    // A temp reference to test a profile ID against.
    Vector<String> profileIDs = null;

    // Iterate over all the merged instance outputs.
    for (int i = 0; i < instanceOutputs.size(); i++) {
      MergedInstanceOutput instanceOutput = (MergedInstanceOutput)instanceOutputs.elementAt(i);
      profileIDs = instanceOutput.getProfileIDs();
      // Make sure there are no duplicates added to this set.  
      for (int j = 0; j < profileIDs.size(); j++) {
        // contains() is a linear scan, so removing duplicates costs the product of the ID counts.
        // Each profile ID appears once however many instances ran it.
        if (!combinedIDs.contains(profileIDs.elementAt(j))) {
          combinedIDs.add(profileIDs.elementAt(j));
        }
      }
    }

    combinedIDs.sort(new StringSorter());
    return combinedIDs;
  } // getProfileIDs()


  /**
   * This returns a vector of strings representing all the instance ids
   * that were completed for this output.
   */
  public synchronized Vector<String> getInstanceIDs() 
  {
    SortableVector<String> instanceIDs = new SortableVector<String>();

    for (int i = 0; i < instanceOutputs.size(); i++) {
      instanceIDs.add(((MergedInstanceOutput)instanceOutputs.elementAt(i)).getInstanceID());
    }

    // The result is sorted, so its order does not follow the storage order of instanceOutputs,
    // which getOutput() searches.
    instanceIDs.sort(new StringSorter());
    
    return instanceIDs;
  } // getInstanceIDs()


  /**
   * Given an instance id, we can grab the specific merged instance output
   * for that instance.  The id cannot be null or else we throw
   * an exception.
   *
   * @param id The instance id of the output to retrieve.
   * @return The MergedInstanceOutput which contains the output data for all
   *  profiles executed by that instance.
   */
  protected synchronized MergedInstanceOutput getOutput(String id) 
  {
    // A null ID is rejected rather than reported as not found, so a null return always means "no
    // such instance".
    if (id == null) {
      throw new IllegalArgumentException();
    }
        
    for (int i = 0; i < instanceOutputs.size(); i++) {
      MergedInstanceOutput output = (MergedInstanceOutput)instanceOutputs.elementAt(i);
      if (id.equals(output.getInstanceID())) {
        return output;
      }
    }
    
    // couldn't find it
    return null;
  } // getOutput()


  /**
   * This is a helper method for getting a data set for rendering to 
   * an analysis screen.  The list of instances and profiles to use
   * are selected from the merged output.  The data 
   * that is returned is merged and all fields are present.
   * 
   * <p>
   * Some care needs to be taken when calling this method, because using a large
   * amount of instances or profiles can take up quite a bit of resources.
   * 
   * @param profileNames A Vector of profile identifiers to include in the
   *  the merged output.
   * @param machineNames A Vector of instance identifiers to use for the data
   *  set.
   * @return The data set containing merged output.
   */
  public LoadTestResultSet getMergedData(Vector profileNames, Vector machineNames)
  {
    return getMergedData(profileNames,machineNames,new ExecutionMode(0));
  } // getMergedData() 
  
  /**
   * This method is a version of the method 
   * {@link #getMergedData getMergedData} filtered by the
   * unverified execution mode.  
   */
  public LoadTestResultSet getMergedDataUnverified(Vector profileNames, Vector machineNames)
  {
    return getMergedData(profileNames,machineNames,new ExecutionMode(1));
  }

  /**
   * This is a method to filter by execution mode
   * using a combination of the above methods {@link #getMergedDataUnverified getMergedDataUnverified}
   * and {@link #getMergedData getMergedData} 
   */
  public LoadTestResultSet getMergedData(Vector profileNames, Vector machineNames, ExecutionMode execMode)
  {
    // combine outputs using only the execution mode provided.  If a null execution mode is provided,
    // then attempt to output all outputs regardless of type.

    ProfileOutput po = merge(machineNames,profileNames,execMode);
    // This is an inner class, so each result set keeps a reference to this MergedOutput.
    return new LoadTestResultSet(po);
  } // getMergedData()


//
//  Externalizable
//////////////////////////////////////////////////////////////////////////////


  /**
   * @see com.ellelia.util.ParasoftExternalizable#writeExternal(SerializationOutput)
   */
  public synchronized void writeExternal(SerializationOutput out)
    throws IOException
  {
    // The stream layout is version, count, then one writeOn() block per instance output.
    // readExternal() reads back in exactly this order.
    out.writeIntVersion(version);
    int size = instanceOutputs.size();

    out.writeInt(size,"instanceOutputsSize");

    for(int i=0; i<size; i++)
    {
      MergedInstanceOutput io = (MergedInstanceOutput)instanceOutputs.elementAt(i);
      io.writeOn(out);
    }
  } // writeExternal()
 

  /**
   * @see com.ellelia.util.ParasoftExternalizable#readExternal(SerializationInput)
   */
  public synchronized void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();

    switch(version)
    {
      case 1:
      {
        // Existing outputs are cleared first, so reading replaces the contents instead of
        // appending. A read that fails partway leaves only the entries read so far.
        instanceOutputs.removeAllElements();
        int size = in.readInt("instanceOutputsSize");
      
        for(int i=0; i<size; i++)
        {
          instanceOutputs.addElement(MergedInstanceOutput.readFrom(in));
        }
        return;
      }
      default:
      {
        // Only version 1 is understood. Any other version number is rejected.
        throw new UnsupportedVersion(version);
      }
    }
  } // readExternal()
 

  /**
   * Reads a MergedOutput written by {@link #writeOn(SerializationOutput)}.
   */
  public static MergedOutput readFrom(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    in.startClass();
    String className = in.readClassName();
    MergedOutput output = new MergedOutput();
    // The class name must equal MergedOutput's exact name. A stream written by a subclass's
    // writeOn() is refused.
    if(!className.equals(output.getClass().getName()))
    {
      throw new ClassNotFoundException(className);
    }
    output.readExternal(in);
    in.endClass();
    return output;
  } // readFrom()


  /**
   * Writes this output with its class name.
   */
  public void writeOn(SerializationOutput out)
    throws IOException
  {
    // This framing (start, class name, body, end) is what readFrom() expects, step for step.
    out.startClass(this);
    out.writeClassName();
    this.writeExternal(out);
    out.endClass();
  } // writeOn()

  
  /**
   * This class is a helper class that stores output that may be used for
   * special rendering purposes such as performance analysis.  
   */
  class LoadTestResultSet implements com.ellelia.api.loadtest.output.LoadTestResultSet
  {
//
//  Member Variables
//////////////////////////////////////////////////////////////////////////////
    
    private Vector rows;
    private Iterator iter;
    private ProfileOutput po;
    
//
//  Constructors
//////////////////////////////////////////////////////////////////////////////
    
    private LoadTestResultSet(ProfileOutput po) 
    {
      this.po = po;
    }

    
//
//  Methods
//////////////////////////////////////////////////////////////////////////////
    /** 
     * This method is used for accessing the output after execution and
     * merging.  In order to access the rows of output data in
     * a uniform and generic way, this interface method was provided.
     * Invoking this sets the row pointer back to the beginning. 
     */
    public void resetRowIterator()
    {
      // Rows are built once on the first reset and then reused. Outputs added to po afterwards
      // never appear. Containers are flattened through getOutputs(1); any other output becomes a
      // row as it is.
      if (rows == null) {
        rows = new Vector();
        Enumeration enumr = po.getOutputs();
        while(enumr.hasMoreElements()) {
          SimRunnableOutput so = (SimRunnableOutput)enumr.nextElement();
          if (so instanceof SimRunnableOutputContainer) {
            rows.addAll(((SimRunnableOutputContainer)so).getOutputs(1));
          }
          else {
            rows.add(so);
          }
        }
      }
      
      iter = rows.iterator();
    } // resetRowIterator()
    
    /** 
     * Return true if there is another row of output that can be returned 
     * with the nextRow() method. 
     */
    public boolean hasNextRow()
    {
      // iter stays null until resetRowIterator() has been called. Calling hasNextRow() or
      // nextRow() first throws NullPointerException.
      return iter.hasNext();
    } // hasNextRow()
    
    /**
     * Move the row pointer to the next row and return it. If there is no 
     * such row, a NoSuchElementException is thrown.
     */
    public Map nextRow()
    {
      // Each row is the attribute map of one runnable output.
      SimRunnableOutput sout = (SimRunnableOutput)iter.next();
      return sout.getAttributes();
    } // nextRow()

  } // class LoadTestResultSet

}
