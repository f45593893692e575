/*
 * Stores server settings in fields with fixed starting values: ports 9080 and 9443, all flags
 * false and id -1. Setters overwrite them without any range checks. The environment-manager and
 * server-name getters always return null.
 */
package com.ellelia.preferences;

/**
 * The 'DefaultServerPreferenceProvider' default impl. You are not expected to extend this class.
 */

public class DefaultServerPreferenceProvider implements ServerPreferenceProvider
{ 
  private boolean _tomcatOn = false;
  private boolean _requireAuth = false;
  private boolean _notifyConcerto = false;
  /**
   * Ports are plain ints, so setPort(0) or a negative value is stored as given.
   */
  private int _port = 9080;
  private int _sslPort = 9443;
  /**
   * -1 until setServerId is called, which lets callers tell an unassigned id apart from a real
   * one.
   */
  private long _id = -1;
  
  public boolean getDefaultTomcatOn() 
  {
    return _tomcatOn;
  } 

  public void setDefaultTomcatOn(boolean bool) 
  {
    _tomcatOn = bool;
  }

  public boolean getRequireAuthentication() 
  {    
    return _requireAuth;
  } 
  
  public void setRequireAuthentication(boolean bool) 
  {
    _requireAuth = bool;
  }
  
  public boolean getNotifyConcertoOfStubDeployment() 
  {    
    return _notifyConcerto;
  } 
  
  public void setNotifyConcertoOfStubDeployment(boolean notify) 
  {
    _notifyConcerto = notify;
  }
  
  public int getPort()
  {
    return _port;
  } 

  public void setPort(int port)
  {
    _port = port;
  }

  public int getSSLPort()
  {
    return _sslPort;
  } 

  public void setSSLPort(int sslPort)
  {
    _sslPort = sslPort;
  }
  
  /**
   * Returns null, as do the other environment-manager getters and getVirtualizeServerName.
   */
  public String getEnvironmentManangerUrl() 
  {
    return(null);
  }

  public String getEnvironmentManagerUsername()
  {
    return(null);
  }

  public String getEnvironmentManagerPassword()
  {
    return(null);
  }
  
  public String getVirtualizeServerName()
  {
    return(null);
  } 
  
  public long getServerId()
  {
    return(_id);
  }
  
  public void setServerId(long id)
  {
    _id = id;
  }
}
