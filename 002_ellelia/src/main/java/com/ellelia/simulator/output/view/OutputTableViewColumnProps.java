/*
 * Describes one column of an output table: its display name, control name, whether it is shown,
 * and the longest text seen so far, used for sizing. The base sorter orders outputs by the text of
 * their ID. The table-entry and single-output-sorter methods return empty or null defaults.
 * Alignment is worked out from the sorters' types.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.SimRunnableOutputNumberSorter;
import com.ellelia.simulator.output.SimRunnableOutputSorter;
import com.ellelia.simulator.output.SimRunnableOutputStringSorter;
import com.ellelia.simulator.output.SingleOutputNumberSorter;
import com.ellelia.simulator.output.SingleOutputSorter;
import com.ellelia.simulator.view.ResourceBundleManager;

public class OutputTableViewColumnProps {
  private static final String STR_UNDEFINED    = ResourceBundleManager.getString("undefined");
  protected String viewName;
  protected String controlName;
  protected boolean isDisplayed;
  /**
   * Starts empty so the first non-empty string passed to setLongestString is kept; the value only
   * ever grows.
   */
  protected String  longestString = "";

  public OutputTableViewColumnProps(){
  }

  public OutputTableViewColumnProps( String viewName, String controlName, boolean isDisplayed){
    this.viewName = viewName;
    this.controlName = controlName;
    this.isDisplayed = isDisplayed;
  }

  public String getViewName() { return viewName; }
  public String getControlName() { return controlName; }
  public boolean getDisplayed() { return isDisplayed; }
  public String getLongestString() {
    // Returns the longer of the header name and the longest entry, so the column fits both; a tie
    // returns longestString. Example: viewName "ID", longestString "abc" gives "abc".
    return viewName.length() > longestString.length()? viewName : longestString;
  }

  public void setLongestString( String str ) {
    // Only a strictly longer string replaces the stored one, so among equal lengths the first one
    // stays.
    if ( longestString.length() < str.length() ) {
      longestString = str;
    }
  }

  public void setViewName(String viewName) { this.viewName = viewName; }
  public void setControlName(String controlName) { this.controlName = controlName; }
  public void setDisplayed(boolean isDisplayed) { this.isDisplayed = isDisplayed; }

  public SimRunnableOutputSorter getSorter(){
    return new SimRunnableOutputStringSorter(){
      protected String getComparatoryValue(SimRunnableOutput o) {
        // Outputs with a null ID are compared by the localized "undefined" text.
        String compValue = STR_UNDEFINED;
        Object id = o.getID();
        if ( null != id ){
          compValue = id.toString();
        }
        return compValue;
      }
    };
  }

  public boolean isRightAligned(){
    boolean result = false;
    // A new sorter is built on every call. The column is right-aligned when either sorter is
    // numeric; with the base defaults (a string sorter and a null single sorter) the result is
    // false.
    if( getSorter() instanceof SimRunnableOutputNumberSorter
        || getSingleOutputSorter() instanceof SingleOutputNumberSorter ){
      result = true;
    }

    return result;
  }
  public Object getTableEntry(SimRunnableOutput output){
    return "";
  }

  public String getTableEntry(SimRunnableOutput verified, SimRunnableOutput unverified){
    return "";
  }
  public Object getTableEntry(SingleOutput hit){
    return "";
  }

  public String getTableEntry(SingleOutput[] hits){
    return "";
  }

  public SingleOutputSorter getSingleOutputSorter(){
    return null;
  }

  public boolean useRawOutput() {
    return false;
  }

  public String getGroupName(){
    return "";
  }

}
