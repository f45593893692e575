package com.ellelia.preferences;

import java.util.Observer;

/**
 * Default impl.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultTCMPreferenceProvider implements TCMPreferenceProvider
{

  /**
   * @return String
   */
  
  public String getTCMUser()
  {
    // User, password and server return null, not empty, while getRootPath returns an empty string.
    return null;
  }

  /**
   * No effect
   */
  
  public void setTCMUser(String user)
  {
  }

  /**
   * @return String
   */
  
  public String getTCMPassword()
  {
    return null;
  }

  /**
   * No effect
   */
  
  public void setTCMPassword(String password)
  {
  }

  /**
   * @return String
   */
  
  public String getTCMServer()
  {
    return null;
  }

  /**
   * No effect
   */
  
  public void setTCMServer(String server)
  {
  }

  /**
   * @return int
   */
  
  public int getTCMPort()
  {
    // Fixed at 18888; setTCMPort does not change it.
    return 18888;
  }

  /**
   * No effect
   */
  
  public void setTCMPort(int port)
  {
  }

  /**
   * @return boolean
   */
  
  public boolean isTCMEnabled()
  {

    // Always false, because setTCMEnabled stores nothing.
    return false;
  }

  public void setTCMEnabled( boolean enable )
  {
  }

  /**
   * @return String
   */
  
  public String getRootPath()
  {
    return "";
  }

  /**
   * No effect
   */
  public void checkTCMEnabled( Observer logger )
  {
  }

}
