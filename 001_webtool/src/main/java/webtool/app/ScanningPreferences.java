/*
 * Forwards each scanning preference to a WebtoolPreferences instance: agent name and script
 * extensions directly, everything else through its misc preferences. It keeps no state beyond that
 * reference.
 */
package webtool.app;

import com.ellelia.preferences.ScanningPreferenceProvider;

/**
 * Adapts WebtoolPreferences to the ScanningPreferenceProvider interface.
 */
public class ScanningPreferences implements ScanningPreferenceProvider
{
  private WebtoolPreferences prefs;

  /**
   * Package-private, so only code in webtool.app creates it; getMiscPreferences is called on every
   * access rather than cached.
   */
  ScanningPreferences(WebtoolPreferences prefs)
  {
    this.prefs = prefs;
  }

  public String getAgentName()
  {
    return prefs.getAgentName();
  }
  
  public void setAgentName(String name)
  {
    prefs.setAgentName(name);
  }

  public boolean getDebugFTP()
  {
    return prefs.getMiscPreferences().getDebugFTP();
  }

  public void setDebugFTP( boolean b)
  {
    prefs.getMiscPreferences().setDebugFTP( b);
  }

  public boolean getOneFTPLog()
  {
    return prefs.getMiscPreferences().getOneFTPLog();
  }

  public void setOneFTPLog( boolean b)
  {
    prefs.getMiscPreferences().setOneFTPLog( b);
  }

  /**
   * The FTP log state has only a getter here, so it is read-only through this adapter.
   */
  public int getFTPLogState()
  {
    return prefs.getMiscPreferences().getFTPLogState();
  }

  /**
   * Returns whatever array the preferences give, without copying it.
   */
  public String[] getScriptExtensions()
  {
    return prefs.getScriptExtensions();
  }

  public boolean getFlagNoScriptItemsLimit()
  {
    return prefs.getMiscPreferences().getFlagNoScriptItemsLimit();
  }

  public void setFlagNoScriptItemsLimit(boolean b)
  {
    prefs.getMiscPreferences().setFlagNoScriptItemsLimit(b);
  }

  public int getTotalScriptItemsLimit()
  {
    return prefs.getMiscPreferences().getTotalScriptItemsLimit();
  }
  
  public void setTotalScriptItemsLimit(int limit)
  {
    prefs.getMiscPreferences().setTotalScriptItemsLimit(limit);
  }
  
  public boolean getLoadJavaScript()
  {
    return prefs.getMiscPreferences().getLoadJavaScript();
  }

  public void setLoadJavaScript( boolean b)
  {
    prefs.getMiscPreferences().setLoadJavaScript( b);
  }

  public int getSimulateJavaScriptEvents()
  {
    return prefs.getMiscPreferences().getSimulateJavaScriptEvents();
  }

  public void setSimulateJavaScriptEvents( int sim)
  {
    prefs.getMiscPreferences().setSimulateJavaScriptEvents( sim);
  }
}
