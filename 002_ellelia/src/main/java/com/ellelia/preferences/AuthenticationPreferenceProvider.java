/*
 * Declares read and write access to the authentication settings: a numeric type, an on/off switch,
 * and the service, user name and password strings.
 */
package com.ellelia.preferences;

/**
 * The authentication settings (user names, passwords, key stores).
 */
public interface AuthenticationPreferenceProvider
{
  int getAuthType();
  void setAuthType(int authType);
  void setPassword(String password);
  String getPasswordStr();
  void setService(String service);
  String getServiceStr();
  boolean getUseAuth();
  void setUseAuth(boolean b);
  void setUsername(String username);
  String getUsernameStr();
}
