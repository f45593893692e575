package com.ellelia.simulator.output;

/**
 * This interface supports the ability to provide notification of
 * events resulting from the collection of output.  
 *
 * This includes the availability of new cluster output and new merged output.
 */
public interface OutputListener 
{
  /**
   * This method is invoked when a high-level unmerged output is read.  
   */
  void clusterOutputRead(ClusterOutput output) throws SimulationOutputException;


  /**
   * This method is invoked when the Merged output has been updated to contain new 
   * cluster output (merged).
   */
  void mergedOutputRead(MergedOutput output) throws SimulationOutputException;
  
}
