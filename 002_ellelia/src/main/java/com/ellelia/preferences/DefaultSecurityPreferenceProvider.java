package com.ellelia.preferences;

import com.ellelia.util.RelativeLocation;

/**
 * The 'Security' default impl. You are not expected to extend this class.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultSecurityPreferenceProvider implements SecurityPreferenceProvider
{
  /**
   * The only stored state; every other getter returns a fixed value.
   */
  private boolean trustAllCerts = false;
  
  /**
   * Package-private, so only code in com.ellelia.preferences can construct this provider.
   */
  DefaultSecurityPreferenceProvider()
  {
  }
 
  /**
   * A default authentication preference provider is returned.
   * 
   * @return AuthenticationPreferenceProvider
   */
  
  public AuthenticationPreferenceProvider getAuthenticationPreferenceProvider()
  {
    // A new instance each call, so settings made on one are not seen through the next.
    return new DefaultAuthenticationPreferenceProvider();
  }

  /**
   * @return String
   */
  
  public String getKDCEndpoint()
  {
    return "";
  }

  /**
   * @return String
   */
  
  public String getKerberosRealm()
  {
    return "";
  }

  /**
   * A null keystore data preference provider is returned.
   * 
   * @return KeyStoreDataPreferenceProvider
   */
  
  public KeyStoreDataPreferenceProvider getKeyStoreDataPreferenceProvider()
  {
    // Callers must handle null here and from the MQ store getters.
    return null;
  }

  /**
   * @return RelativeLocation
   */
  
  public RelativeLocation getMQKeyStore()
  {
    return null;
  }

  /**
   * @return String
   */
  
  public String getMQKeyStorePassword()
  {
    return "";
  }

  /**
   * @return RelativeLocation
   */
  
  public RelativeLocation getMQTrustStore()
  {
    return null;
  }

  /**
   * @return boolean
   */
  
  public boolean getTrustAllCerts()
  {
    return trustAllCerts;
  }

  /**
   * @return boolean
   */  
  public boolean getUseClientKeystore()
  {
    return false;
  }

  /**
   * @return boolean
   */
  
  public boolean getUseJavaCacerts()
  {
    return false;
  }

  /**
   * @return boolean
   */
  
  public boolean getUseNTLMv1()
  {
    return false;
  }

  /**
   * No effect.
   */
  
  public void setKDCEndpoint(String kdcEndpoint)
  {
  }

  /**
   * No effect.
   */
  
  public void setKerberosRealm(String kerberosRealm)
  {
  }

  /**
   * No effect.
   */
  
  public void setMQKeyStore(RelativeLocation keyStore)
  {
  }

  /**
   * No effect.
   */
  
  public void setMQKeyStorePassword(String mqKeyStorePassword)
  {
  }

  /**
   * No effect.
   */
  
  public void setMQTrustStore(RelativeLocation trustStore)
  {
  }

  /**
   * Sets whether all certificates are trusted; the cacerts setting has no effect.
   */
  
  public void setSSLPreferences(boolean trustAll, boolean javaCacerts)
  {
    // javaCacerts is ignored, so getUseJavaCacerts stays false.
    trustAllCerts = trustAll;
  }

  /**
   * Sets whether all certificates are trusted.
   */
  
  public void setTrustAllCerts(boolean b)
  {
    // Same effect as setSSLPreferences with trustAll set to b.
    trustAllCerts = b;
  }

  /**
   * No effect.
   */
  
  public void setUseClientKeystore(boolean arg)
  {
  }

  /**
   * No effect.
   */
  
  public void setUseJavaCacerts(boolean b)
  {
  }

  /**
   * No effect.
   */
  
  public void setUseNTLMv1(boolean useNTLMv1)
  {
  }

}
