package com.ellelia.simulator.output;

import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.OutputDescriptor;
import com.ellelia.simulator.api.output.OutputTrimSettings;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.raw.NoDetailsOutputFilter;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.raw.RunnableOutputConfig;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * OutputSizeController limits the size of collected output by count or size.  
 * 
 */
public class OutputSizeController
{
  /** Convert bytes to kilobytes */
  static final int BYTES_IN_KB = 1024;
  
  protected SimulatorConfiguration config;
  /** Output size that has been recorded in the details section. */
  protected long detailedBytesCollected = 0;
  /** Outputs that have been recorded in the details section. */
  protected int detailedOutputsCollected = 0;

  /**
   * Constructor. 
   * @param config Simulator configuration containing output size threshold settings. 
   */
  public OutputSizeController(SimulatorConfiguration config) {
    this.config = config;
  }
  
  /**
   * Process the cluster output. This removes outputs that should not be saved and limits 
   * the number of detailed rows based on configuration values for limiting by count or size. 
   * @param clOut Cluster output collected from one collection of monitoring data. 
   */
  public void process(ClusterOutput clOut)
  {
    RunnableOutputConfig roConfig = config.getRawOutputConfiguration().getRunnableOutputConfig();

    // When recording is off, trimAll() removes every raw output. Only trimSelected() keeps any
    // detail rows.
    if(roConfig.getRecord())
    {
      // Selected mode
      trimSelected(roConfig, clOut);
    }
    else
    {
      // Summary mode
      trimAll(clOut);
    }
  }
  
  /**
   * Check if output size has reached threshold values for count or kilobyte based.
   *
   * @return <code>true</code> if the output size has been reached.
   */
  public boolean reachedLimit()
  {
    boolean reachedLimit = false;
    
    RunnableOutputConfig roConfig = config.getRawOutputConfiguration().getRunnableOutputConfig();
    if (roConfig.getOutputLimitType().equals(RunnableOutputConfig.OutputLimitType.COUNT_LIMIT)) {
      // count limit mode
      if (detailedOutputsCollected >= roConfig.getLimitCountValue()) {
        reachedLimit = true;
      }
    }
    else {  
      // size limit mode
      if (detailedBytesCollected >= roConfig.getLimitSizeKBValue() * BYTES_IN_KB) {
        reachedLimit = true;
      }
    }
    return reachedLimit;
  }
  
  /**
   * Return a RawOutputFilter that will filter out all detailed output but not statistical
   * output. This is used when {@link #reachedLimit} returns a <code>true</code> value.
   * @return RawOutputFilter !null.
   */
  public RawOutputFilter getLimitReachedFilter()
  {
    RawOutputFilter remoteInstanceFilter = null;
    remoteInstanceFilter = new NoDetailsOutputFilter(config.getRawOutputConfiguration().getRecordIndividualHits());
    return remoteInstanceFilter;
  }

  /**
   * Trim the cluster output, removing detail rows or full rows based on the RunnableOutputConfig settings
   * for selected profiles or instances. 
   * @param roConfig Output control settings.
   * @param clOut Output for the current collection interval or test.
   * @return Trim count; currently always 0.
   */
  public int trimSelected(RunnableOutputConfig roConfig, ClusterOutput clOut)
  {
    // Process everything in time order so that trimming works to show the first n error or success rows.
    // So, basically put all the output into a sortable vector, sort by time and process it. 
    Enumeration<InstanceOutput> iOuts;
    // Outputs from all instances go into one list, so the limit applies across instances in
    // completion order, not per instance.
    SortableVector<SimRunnableOutput> candidates = new SortableVector<SimRunnableOutput>();
    
    iOuts = clOut.getOutputs();
    while (iOuts.hasMoreElements()) {
      InstanceOutput iOut = iOuts.nextElement();
      Iterator<SimRunnableOutput> iter = iOut.getRawOutput().getAll().iterator();
      while(iter.hasNext()) {
        candidates.add(iter.next());
      }
    }
    
    // Sort by end time.
    candidates.sort(new Sorter<SimRunnableOutput>() {
      // A pair where either output is not a CommonTestOutput compares as equal, so such outputs
      // get no defined position.
      public int compare(SimRunnableOutput a, SimRunnableOutput b) {
        int ret = 0;
        if(a instanceof CommonTestOutput && b instanceof CommonTestOutput) {
          CommonTestOutput outA = (CommonTestOutput)a;
          CommonTestOutput outB = (CommonTestOutput)b;
          // Completion time relative to start of profile is execution offset plus the execution time.
          long aCompetionTime = outA.getRelativeStartTime() + outA.getExecTime().getMax();
          long bCompetionTime = outB.getRelativeStartTime() + outB.getExecTime().getMax();
          // If the difference is out of int range, this might produce the wrong result.
          ret = (int)(aCompetionTime - bCompetionTime);
        }
        return ret;
      }
    });

    int trimmed = 0;
    OutputTrimSettings.TrimType trimType = roConfig.getTrimType();
    // Removal goes through the instance outputs, not through candidates, so this iteration over
    // candidates is not disturbed.
    Iterator<SimRunnableOutput> iter = candidates.iterator();
    
    // Process the candidate outputs, removing them if necessary.
    while(iter.hasNext()) {
      SimRunnableOutput srOut = iter.next();
      if (roConfig.isLimited()) {
        // Limited mode. Delete all but top errors and successes.
        if (roConfig.getOutputLimitType().equals(RunnableOutputConfig.OutputLimitType.COUNT_LIMIT)) {
          // Count limited
          if (detailedOutputsCollected < roConfig.getLimitCountValue()) {
            // This is the number of detail rows still allowed. For example, a limit of 100 with 80
            // collected gives 20.
            int startFrom = roConfig.getLimitCountValue() - detailedOutputsCollected;
            startFrom = startFrom >= 0 ? startFrom : 0; // Should never be negative, but be safe

            if ((srOut.getFailureCount() > 0) && roConfig.getRecordErrorDetails()) {
              // The count grows by whatever trim() returns, not by one per output.
              detailedOutputsCollected += srOut.trim(new OutputTrimSettings(true, startFrom, trimType));
            }
            else if ((srOut.getFailureCount() == 0) && roConfig.getRecordSuccessDetails()) {
              detailedOutputsCollected += srOut.trim(new OutputTrimSettings(true, startFrom, trimType));
            }
            else {
              // Outputs whose kind (error or success) is not being recorded are dropped even while
              // the count limit has room.
              removeOutput(srOut, clOut);
            }
          }
          else {
            // done collecting, nuke this one.
            removeOutput(srOut, clOut);
          }
        }
        else {
          // Size limited
          long detailsSize = 0;
          // An output without a descriptor counts as 0 bytes. It is kept, but it never moves the
          // total toward the limit.
          OutputDescriptor desc = srOut.getOutputDescriptor();
          if (desc != null) {
            detailsSize = desc.getDetailedOutputSize();
          }
          
          // Check the size vs. KB size limit.
          if (detailedBytesCollected < (roConfig.getLimitSizeKBValue() * BYTES_IN_KB)) {
            
            if ((srOut.getFailureCount() > 0) && roConfig.getRecordErrorDetails()) {
              // Failure
              detailedBytesCollected += detailsSize;
            }
            else if ((srOut.getFailureCount() == 0) && roConfig.getRecordSuccessDetails()) {
              // Successes
              detailedBytesCollected += detailsSize;
            }
            else {
              // nope, not recording those outputs
              removeOutput(srOut, clOut);
            }
          }
          else {
            // nuke it
            removeOutput(srOut, clOut);
          }
        }
      }
      else {
        // Not limited, process success/failure details individually
        if (srOut.getFailureCount() > 0 && !roConfig.getRecordErrorDetails()) {
          // nope, not recording "error" details
          removeOutput(srOut, clOut);
        }
        else if (srOut.getFailureCount() == 0 && !roConfig.getRecordSuccessDetails()) {
          // nope, not recording "success" details
          removeOutput(srOut, clOut);
        }
      }
    }
    return trimmed;
  }
  
  /**
   * Remove all outputs from the <code>ClusterOutput</code>.
   * @param clOut Clustered data from a collection run.
   */
  protected void trimAll(ClusterOutput clOut)
  {
    Enumeration<InstanceOutput> iOuts;
    iOuts = clOut.getOutputs();
    while (iOuts.hasMoreElements()) {
      InstanceOutput iOut = iOuts.nextElement();
      Iterator<SimRunnableOutput> iter = iOut.getRawOutput().getAll().iterator();
      while(iter.hasNext()) {
        removeOutput(iter.next(), clOut);
      }
    }
  }

  /**
   * Helper to remove a single output from a ClusterOutput. This doesn't remove it from the
   * cluster output itself, but from the first contained instance output that holds it. 
   * @param out SimRunnableOutput contained by one of the InstanceOutput objects in this cluster output.
   * @param clOut Cluster containing output set.
   */
  protected void removeOutput(SimRunnableOutput out, ClusterOutput clOut)
  {
    Enumeration<InstanceOutput> iOuts;
    iOuts = clOut.getOutputs();
    while (iOuts.hasMoreElements()) {
      InstanceOutput iOut = iOuts.nextElement();
      // The search stops at the first instance that reports a removal, so an output is assumed to
      // be held by only one instance.
      if(iOut.getRawOutput().remove(out)) {
        break;
      }
    }
  }
}
