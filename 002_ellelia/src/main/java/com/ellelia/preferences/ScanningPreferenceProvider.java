/*
 * Declares the web scanning settings: agent name, FTP debugging and logging, JavaScript loading
 * and event simulation, and a script item limit with its flag; getFTPLogState and
 * getScriptExtensions have no setters.
 */
package com.ellelia.preferences;

/**
 * The settings for scanning web sites.
 */
public interface ScanningPreferenceProvider
{
  String getAgentName();
  void setAgentName(String name);
  boolean getDebugFTP();
  void setDebugFTP(boolean b);
  int getFTPLogState();
  boolean getFlagNoScriptItemsLimit();
  void setFlagNoScriptItemsLimit(boolean b);
  boolean getLoadJavaScript();
  void setLoadJavaScript(boolean b);
  boolean getOneFTPLog();
  void setOneFTPLog(boolean b);
  String[] getScriptExtensions();
  int getSimulateJavaScriptEvents();
  void setSimulateJavaScriptEvents(int sim);
  int getTotalScriptItemsLimit();
  void setTotalScriptItemsLimit(int limit);
}
