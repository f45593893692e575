package com.ellelia.preferences;

import com.ellelia.util.DefaultCustomObject;

/**
 * Default implementation of <code>SOAPClientPreferenceProvider</code>.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultSOAPClientPreferenceProvider implements SOAPClientPreferenceProvider
{
  /**
   * @return 0
   */
  public int getAttachmentFormat()
  {
    // Every setter below discards its value, so each getter keeps returning 0 or null whatever was
    // set.
    return 0;
  }
  
  /**
   * @return null
   */
  public AttachmentPreferenceProvider getAttachmentPreferenceProvider()
  {
    // Callers must check for null, because none of the nested provider getters here returns an
    // instance.
    return null;
  }
  
  /**
   * @return null
   */
  public EncodingPreferenceProvider getEncodingPreferenceProvider()
  {
    return null;
  }
  /**
   * @return 0
   */
  public int getSoapVersion()
  {
    return 0;
  }
  /**
   * @return null
   */
  public SoapVersionPreferenceProvider getSoapVersionPreferenceProvider()
  {
    return null;
  }
  /**
   * @return 0
   */
  public long getTimeout()
  {
    return 0L;
  }
  /**
   * @return null
   */
  public TimeoutPreferenceProvider getTimeoutPreferenceProvider()
  {
    return null;
  }

  /**
   * @return 0
   */
  public int getTransport()
  {
    return 0;
  }
  
  /**
   * @return null
   */
  public TransportPreferenceProvider getTransportPreferenceProvider()
  {
    return null;
  }

  /**
   * @return null
   */
  public ConstrainPreferenceProvider getConstrainPreferenceProvider()
  {
    return null;
  }

  /**
   * No effect.
   */
  public void setAttachmentFormat(int attachmentFormat)
  {
  }

  /**
   * No effect.
   */
  public void setSoapVersion(int soapVersion)
  {
  }
  
  /**
   * No effect.
   */
  public void setTimeout(long timeout)
  {
  }
  
  /**
   * No effect.
   */
  public void setTransport(int transport)
  {
  }

  /**
   * Returns null for every class, including null.
   */
  public DefaultCustomObject getDefaultCustomObject(Class theClass) 
  {
    return null;
  }
}
