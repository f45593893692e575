/*
 * Declares the proxy settings: host and port strings for HTTP, HTTPS and FTP, an override list,
 * credentials, auto-config URL and on/off switches, where each switch setter is paired with a
 * getter ending in Value.
 */
package com.ellelia.preferences;

/**
 * The proxy server settings.
 */
public interface ProxyPreferenceProvider
{
  String getFtpProxyHost();
  void setFtpProxyHost(String ftpProxyHost);
  String getFtpProxyPort();
  void setFtpProxyPort(String ftpProxyPort);
  String getHttpProxyHost();
  void setHttpProxyHost(String httpProxyHost);
  String getHttpProxyPort();
  void setHttpProxyPort(String httpProxyPort);
  String getHttpsProxyHost();
  void setHttpsProxyHost(String httpsProxyHost);
  String getHttpsProxyPort();
  void setHttpsProxyPort(String httpsProxyPort);
  void setProxyAutoConfigURL(String proxyAutoConfigURL);
  String getProxyAutoConfigURLValue();
  /**
   * Sets all six host and port strings in one call, in the order HTTP host, HTTP port, HTTPS host,
   * HTTPS port, FTP host, FTP port; swapping arguments silently stores them under the wrong
   * protocol.
   */
  void setProxyConfiguration(String httph, String httpp, String httpsh, String httpsp, String ftph, String ftpp);
  void setProxyOverride(String proxyOverride);
  String getProxyOverrideValue();
  void setProxyPasswd(String proxyPasswd);
  String getProxyPasswdValue();
  void setProxyUserId(String proxyUserId);
  String getProxyUserIdValue();
  void setSystemProxy(boolean systemProxy);
  boolean getSystemProxyValue();
  void setUseProxy(boolean useProxy);
  void setUseProxyAuthentication(boolean useProxyAuthentication);
  boolean getUseProxyAuthenticationValue();
  void setUseProxyAutoConfig(boolean useProxyAutoConfig);
  boolean getUseProxyAutoConfigValue();
  boolean getUseProxyValue();
  void setUseSameProxySettings(boolean useSameProxySettings);
  boolean getUseSameProxySettingsValue();
}
