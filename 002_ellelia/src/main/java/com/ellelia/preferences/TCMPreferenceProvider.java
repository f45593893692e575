/*
 * Declares the team server connection settings (enable flag, server, port, user, password) plus a
 * read-only root path; checkTCMEnabled reports to a java.util.Observer.
 */
package com.ellelia.preferences;

import java.util.Observer;

/**
 * The settings for the team (TCM) server.
 */
public interface TCMPreferenceProvider
{
  String getRootPath();
  boolean isTCMEnabled();
  void setTCMEnabled(boolean enable);
  String getTCMPassword();
  void setTCMPassword(String password);
  int getTCMPort();
  void setTCMPort(int port);
  String getTCMServer();
  void setTCMServer(String server);
  String getTCMUser();
  void setTCMUser(String user);
  void checkTCMEnabled(Observer logger);
}
