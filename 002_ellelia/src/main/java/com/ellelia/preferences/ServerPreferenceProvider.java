/*
 * Declares the local server settings: HTTP and SSL ports, server id and on/off switches, while the
 * environment manager URL, user name and password and the virtualize server name are read-only
 * here.
 */
package com.ellelia.preferences;

/**
 * The settings of the local server that stubs run in.
 */
public interface ServerPreferenceProvider
{
  boolean getDefaultTomcatOn();
  void setDefaultTomcatOn(boolean bool);
  String getEnvironmentManagerPassword();
  String getEnvironmentManagerUsername();
  String getEnvironmentManangerUrl();
  boolean getNotifyConcertoOfStubDeployment();
  void setNotifyConcertoOfStubDeployment(boolean notify);
  int getPort();
  void setPort(int port);
  boolean getRequireAuthentication();
  void setRequireAuthentication(boolean bool);
  int getSSLPort();
  void setSSLPort(int sslPort);
  long getServerId();
  void setServerId(long id);
  String getVirtualizeServerName();
}
