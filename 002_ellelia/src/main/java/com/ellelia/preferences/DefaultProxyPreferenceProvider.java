/*
 * Holds one set of proxy settings in plain fields, where each getter returns exactly what the
 * matching setter last stored. Nothing is validated, parsed or derived. Until they are set, the
 * boolean flags read false and the string fields read null. Ports are kept as strings, so a value
 * such as "8080" reaches callers unchanged. setProxyConfiguration writes all six host and port
 * fields in one call, and the single-field setters change one field at a time.
 */
package com.ellelia.preferences;

/**
 * Default implementation of <code>ProxyPreferenceProvider</code>.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultProxyPreferenceProvider implements ProxyPreferenceProvider
{
  /**
   * Only stored and returned here; nothing in this class changes its behaviour based on this flag.
   */
  private boolean systemProxy;
  private boolean useProxy;
  private boolean useProxyAutoConfig;
  /**
   * Returned as given by getProxyAutoConfigURLValue, whether or not useProxyAutoConfig is set.
   */
  private String proxyAutoConfigURL;
  private boolean useProxyAuthentication;
  /**
   * This flag is only recorded; the class does not copy the HTTP host or port into the HTTPS or
   * FTP fields when it is true.
   */
  private boolean useSameProxySettings;
  private String proxyUserId;
  /**
   * Kept as the same plain string the caller passed in and handed back unchanged by
   * getProxyPasswdValue.
   */
  private String proxyPasswd;
  private String proxyOverride;
  private String httpProxyHost;
  private String httpProxyPort;
  private String httpsProxyHost;
  private String httpsProxyPort;
  private String ftpProxyHost;
  private String ftpProxyPort;
  
  public String getFtpProxyHost()
  {
    return ftpProxyHost; 
  }

  public String getFtpProxyPort()
  {
    return ftpProxyPort; 
  }

  public String getHttpProxyHost()
  {
    return httpProxyHost; 
  }

  public String getHttpProxyPort()
  {
    return httpProxyPort; 
  }

  public String getHttpsProxyHost()
  {
    return httpsProxyHost; 
  }

  public String getHttpsProxyPort()
  {
    return httpsProxyPort; 
  }

  public String getProxyAutoConfigURLValue()
  {
    return proxyAutoConfigURL; 
  }

  public String getProxyOverrideValue()
  {
    return proxyOverride; 
  }

  public String getProxyPasswdValue()
  {
    return proxyPasswd; 
  }

  public String getProxyUserIdValue()
  {
    return proxyUserId; 
  }

  public boolean getSystemProxyValue()
  {
    return systemProxy; 
  }

  public boolean getUseProxyAuthenticationValue()
  {
    return useProxyAuthentication; 
  }

  public boolean getUseProxyAutoConfigValue()
  {
    return useProxyAutoConfig; 
  }

  public boolean getUseProxyValue()
  {
    return useProxy; 
  }

  /**
   * Returns the stored flag only, so the HTTPS and FTP getters still return their own fields even
   * when this is true.
   */
  public boolean getUseSameProxySettingsValue()
  {
    return useSameProxySettings; 
  }

  public void setFtpProxyHost(String ftpProxyHost)
  {
    this.ftpProxyHost = ftpProxyHost;
  }

  public void setFtpProxyPort(String ftpProxyPort)
  {
    this.ftpProxyPort = ftpProxyPort;
  }

  public void setHttpProxyHost(String httpProxyHost)
  {
    this.httpProxyHost = httpProxyHost;
  }

  public void setHttpProxyPort(String httpProxyPort)
  {
    this.httpProxyPort = httpProxyPort;
  }

  public void setHttpsProxyHost(String httpsProxyHost)
  {
    this.httpsProxyHost = httpsProxyHost;
  }

  public void setHttpsProxyPort(String httpsProxyPort)
  {
    this.httpsProxyPort = httpsProxyPort;
  }

  public void setProxyAutoConfigURL(String proxyAutoConfigURL)
  {
    this.proxyAutoConfigURL = proxyAutoConfigURL;
  }

  /**
   * The arguments come in host/port pairs in the order HTTP, HTTPS, FTP. For example,
   * ("h1","80","h2","443","h3","21") sets httpProxyHost to h1 and ftpProxyPort to 21. Each of the
   * six fields is overwritten, including with null, so a caller that changes only one pair must
   * pass the current values for the others.
   */
  public void setProxyConfiguration(String httph, String httpp, String httpsh, String httpsp, String ftph,
      String ftpp)
  {
    this.httpProxyHost = httph;
    this.httpProxyPort = httpp;
    this.httpsProxyHost = httpsh;
    this.httpsProxyPort = httpsp;
    this.ftpProxyHost = ftph;
    this.ftpProxyPort = ftpp;
  }

  public void setProxyOverride(String proxyOverride)
  {
    this.proxyOverride = proxyOverride;
  }

  public void setProxyPasswd(String proxyPasswd)
  {
    this.proxyPasswd = proxyPasswd;
  }

  public void setProxyUserId(String proxyUserId)
  {
    this.proxyUserId = proxyUserId;
  }

  public void setSystemProxy(boolean systemProxy)
  {
    this.systemProxy = systemProxy;
  }

  public void setUseProxy(boolean useProxy)
  {
    this.useProxy = useProxy;
  }

  public void setUseProxyAuthentication(boolean useProxyAuthentication)
  {
    this.useProxyAuthentication = useProxyAuthentication;
  }

  public void setUseProxyAutoConfig(boolean useProxyAutoConfig)
  {
    this.useProxyAutoConfig = useProxyAutoConfig;
  }

  public void setUseSameProxySettings(boolean useSameProxySettings)
  {
    this.useSameProxySettings = useSameProxySettings;
  }
}
