/*
 * Accepts or rejects instance, profile and output IDs against three allow-lists, where an empty
 * list accepts every ID. Example: with machine names {"m1"}, acceptInstanceID("m2") is false,
 * while with no machine names any instance passes.
 */
package com.ellelia.simulator.output;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DefaultOutputFilter implements OutputFilter {
  private List<String> machineNames, profileNames, outputNames;
  /**
   * A null array becomes an empty list, so that category filters nothing; otherwise the result is
   * a fixed-size view backed by the array.
   */
  private static List<String> asList( String[] array) {
    List<String> list = new Vector<String>();
    if( array != null) {
      list = Arrays.asList( array);
    }
    return list;
  }
  
  public DefaultOutputFilter( String[] machineNames, 
                              String[] profileNames,
                              String[] outputNames) {
    this( asList( machineNames), asList( profileNames), asList( outputNames));
                                
  }
  
	public DefaultOutputFilter( List<String> machineNames, 
                              List<String> profileNames,
                              List<String> outputNames) {
    this.machineNames = machineNames;
    this.profileNames = profileNames;
    this.outputNames = outputNames;
  }

  public boolean acceptInstanceID(String id) {
    if(! machineNames.isEmpty() && ! machineNames.contains(id) ) {
      return false;
    }
    return true;
  }
  
  public boolean acceptOutputID(String id) {
    if(! outputNames.isEmpty() && ! outputNames.contains(id) ) {
      return false;
    }
    return true;
  }

  public boolean acceptProfileID(String id) {
    if( ! profileNames.isEmpty() && ! profileNames.contains(id) ) {
      return false;
    }
    return true;
  }
}
