package com.ellelia.preferences;

import java.util.Iterator;
import java.util.Vector;

/**
 * Default implementation of <code>ReportPreferenceProvider</code>.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultReportPreferenceProvider implements ReportPreferenceProvider
{
    /**
   * No activity.
   */
  public Iterator getConfigurations()
  {
    // A fresh empty iterator each call, so callers never see any configurations.
    return (new Vector()).iterator();
  }
  
  /**
   * No activity.
   */
  public void setConfigurations( Vector harvestSettings )
  {
  }

  /**
   * Returns null for every name, including names passed to setConfigurations.
   */
  public ReportConfigPreferenceProvider getConfiguration( String name )
  {
    return null;
  }
}
