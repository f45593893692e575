/*
 * Returns empty strings for every registry URL, username and password, and false for sending
 * results. Each setter discards its argument, so a value that is set is never read back.
 */
package com.ellelia.preferences;

public class DefaultSOARegistryPreferenceProvider implements SOARegistryPreferenceProvider
{

  public String getALERPassword()
  {
    return "";
  }

  public String getALERUrl()
  {
    return "";
  }

  public String getALERUsername()
  {
    return "";
  }

  public String getCentraSitePassword()
  {
    return "";
  }

  public String getCentraSiteUrl()
  {
    return "";
  }

  public String getCentraSiteUsername()
  {
    return "";
  }

  /**
   * No state is kept, so the getter still returns "" after this call.
   */
  public void setALERPassword(String password)
  {
  }

  public void setALERUrl(String url)
  {
  }

  public void setALERUsername(String username)
  {
  }

  public void setCentraSitePassword(String password)
  {
  }

  public void setCentraSiteUrl(String url)
  {
  }

  public void setCentraSiteUsername(String username)
  {
  }

  /**
   * Always false, whatever setSendResultsToCentraSite received.
   */
  public boolean getSendResultsToCentraSite()
  {
    return false;
  }

  public void setSendResultsToCentraSite(boolean sendResultsToCentraSite)
  {
  }

}
