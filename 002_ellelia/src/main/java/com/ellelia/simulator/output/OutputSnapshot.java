package com.ellelia.simulator.output;

import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.simulator.monitor.ProfileSnapshot;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * OutputSnapshot contains a snapshot of cluster output that has been filtered.
 * It allows renderers to apply generic queries against the output and the identification
 * is made in such a way that the filtered data can be related to different versions of
 * the snapshots.  This is all possible because the common data also contains 
 * identifiers which are associated with the filtered data.  However, in cases where
 * renderers want to obtain interesting data such as monitor data, they may 
 * do this through instance snapshots which are specialized for that task.
 *
 */
public class OutputSnapshot
{
//
//  Constants
//////////////////////////////////////////////////////////////////////////////

  /**
   * Name for filtered output
   */
  protected static final String NL_FILTERED = "Filtered";


//
//  Member Variables
//////////////////////////////////////////////////////////////////////////////

  /**
   * OutputSnapshotCommon contains information common to all filtered views
   * of an output set.  This data does not change after filters are applied,
   * but they are required in order for the filters to do useful work.
   */
  protected OutputSnapshotCommon commonData = new OutputSnapshotCommon();

  /**
   * An OutputFilter used for filtering data according to user requests.
   */
  protected OutputFilter filter;

  /**
   * Filtered output is stored here.
   */
  protected ProfileOutput filteredOutput;

  /**
   * Filtered snapshot data is stored here.
   */
  protected ProfileSnapshot filteredSnapshot;


//
//  Common Methods
///////////////////////////////////////////////////////////////////////////

  /**
   * Common data.
   */
  public OutputSnapshotCommon getCommonData() 
  {
    return commonData;
  } // getCommonData()

  /**
   * Common data.
   */
  public void setCommonData(OutputSnapshotCommon commonData)
  {
    // Later setMonitorsOutput() calls go to whichever common data is set at that time.
    this.commonData = commonData;
  } // setCommonData()


  /**
   * Store the monitors output.
   */
  public void setMonitorsOutput(MonitorGroupOutput mo) 
  {
    // This is stored in the common data, so every snapshot sharing that object sees the same
    // monitors output.
    commonData.setMonitorsOutput(mo);
  } // setMonitorsOutput()


  /**
   * Get the monitors output.
   */
  public MonitorGroupOutput getMonitorsOutput() 
  {
    return commonData.getMonitorsOutput();
  } // getMonitorsOutput()


  /**
   * This method processes the ClusterOutput collected for a specific profile.
   * It takes the necessary parts of the cluster output for viewing
   * and for analyzing.  Each time this method is running the data in
   * it is unfiltered.  An OutputFilter should be installed which will
   * perform the relevant work for dealing with any snapshot data that
   * should be ignored for analysis and rendering.
   *
   * @param clOut The cluster output which should be analyzed.
   */
  public void analyzeOutput(ClusterOutput clOut)
  {
    // The collection times are overwritten, but instance outputs and snapshots are appended.
    // Analysing two cluster outputs into one snapshot accumulates both sets of instances.
    commonData.setCollectionTimeMs(clOut.getCollectionTime());
    commonData.setCollectionPeriodMs(clOut.getCollectionPeriod());
    Enumeration<InstanceOutput> ioOuts = clOut.getOutputs();

    while (ioOuts.hasMoreElements()) {
      InstanceOutput io = ioOuts.nextElement();
      
      // store instance merged output and snapshot
      MergedInstanceOutput mio = io.getMergedOutput();
      // The common data stores a trimmed result of CopyUtil.copy(mio), while the instance snapshot
      // is stored as given.
      commonData.addMergedInstanceOutput(mio);
      commonData.addInstanceSnapshot(io.getSnapshot());
    }
  } // analyzeOutput()


//
//  Filter Methods
//////////////////////////////////////////////////////////////////////////////

  /**
   * This method accepts an output filter and then sets off the 
   * processing of the output and snapshot data.  The data is 
   * filtered and then is ready for viewing at that point.
   * By default, this method applies the filter which will
   * cause the data to be processed.
   */
  public void setFilter(OutputFilter filter) 
  {
    this.filter = filter;
    // The filter is applied as soon as it is set. The base applyFilter() does nothing, so the
    // filtered fields stay null unless a subclass fills them.
    applyFilter();
  } // setFilter()


  /**
   * This method returns the filter used for the analysis of 
   * the unfiltered data that yielded filtered data.
   */
  public OutputFilter getFilter() 
  {
    return filter;
  } // getFilter()


  /**
   * This is the filtered output for the views, a specially designed
   * view used only for renderers.
   */
  public ProfileOutput getOutput() 
  {
    // This is null until a subclass's applyFilter() assigns it.
    return filteredOutput;
  } // getOutput()


  /**
   * This is the filtered snapshot for the views, a specially designed
   * view used only for renderers.
   */
  public ProfileSnapshot getSnapshot() 
  {
    return filteredSnapshot;
  } // getSnapshot()


  /**
   * This method should be overridden by renderers in order to
   * process data that the base implementation stores straight
   * into two fields "filteredOutput" and "filteredSnapshot".
   */
  public void applyFilter() 
  {
  } // applyFilter()



//
//  View Methods
///////////////////////////////////////////////////////////////////////////////

  /**
   * This method returns a map of values.  This map should be documented and its
   * contents are up to the filter or renderer in question.
   */
  public Map<String,Object> getValues()
  {
    // The base class has no values, so each call returns a new empty map.
    return new Hashtable<String,Object>();
  } // getValues()

}
