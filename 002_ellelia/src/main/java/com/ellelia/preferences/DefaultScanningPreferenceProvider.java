package com.ellelia.preferences;

/**
 * The 'Scanning' default impl. You are not expected to extend this class.
 */

public class DefaultScanningPreferenceProvider implements ScanningPreferenceProvider
{
  /**
   * The user agent name sent when scanning.
   */

  private String agentName = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 3.0.04506.648)";
  
  /**
   * With debugFTP and oneFTPLog both true, getFTPLogState starts at 1.
   */
  private boolean debugFTP = true;
  
  private boolean oneFTPLog = true;
  
  /**
   * Starts false, with the limit below at 100. The two are stored separately and neither is
   * checked against the other.
   */
  private boolean flagNoScriptItemsLimit = false;

// Total number of script items to be scanned.
  
  private int totalScriptItemsLimit = 100;
  
  /**
   * Load JavaScript, or not.
   */
  private boolean loadJavaScript = true;

  /**
   * Should JavaScript events be simulated?
   */
  private int simulateJavaScriptEvents = 0;

  public DefaultScanningPreferenceProvider()   
      {} // DefaultScanningPreferenceProvider
  
  public String getAgentName() 
      {
	    return agentName;
      } // getAgentName
  
  public void setAgentName(String name) 
      {
        agentName = name;
      } // setAgentName
  
  public boolean getDebugFTP() 
      {
        return debugFTP;
      } // getDebugFTP
  
  public void setDebugFTP(boolean b) 
      {
        debugFTP = b;
      } // setDebugFTP
   
  public boolean getOneFTPLog() 
      {
        return oneFTPLog;
      } // getOneFTPLog
  
  public void setOneFTPLog(boolean b) 
      {
        oneFTPLog = b;
      } // setOneFTPLog
  
  public int getFTPLogState()
      {
        // debugFTP decides first. When it is false the result is 0 whatever oneFTPLog holds;
        // otherwise oneFTPLog true gives 1 and false gives 2.
        if (!getDebugFTP())
           return 0;  // ftp log is off.
        else if (getOneFTPLog())
           return 1;  // ftp log is on ... one at a time.
        else
           return 2;  // ftp log is multiple log for each session
      } // getFTPLogState

  /**
   * @return String[0]
   */
  public String[] getScriptExtensions()
  {
    // A new empty array each call, never null.
    return new String[0];
  }

  public boolean getFlagNoScriptItemsLimit() 
	  {
	    return flagNoScriptItemsLimit;
	  }
	  
  public void setFlagNoScriptItemsLimit(boolean b) 
	  {
	    flagNoScriptItemsLimit = b;
	  }
	  
  public int getTotalScriptItemsLimit() 
	  {
        return totalScriptItemsLimit;
	} 
	
  public void setTotalScriptItemsLimit(int limit) 
      {
        // Any int is accepted, including zero or a negative value.
        totalScriptItemsLimit = limit;
	  }
	  
  public boolean getLoadJavaScript() 
    {
      return loadJavaScript;
    }
      
  public void setLoadJavaScript(boolean b) 
    {
      loadJavaScript = b;
    }  

  public int getSimulateJavaScriptEvents() 
    {
      return simulateJavaScriptEvents;
    }
      
  public void setSimulateJavaScriptEvents(int sim)
    {
      // Stored as given, with no range check.
      simulateJavaScriptEvents = sim;
    }  

}
