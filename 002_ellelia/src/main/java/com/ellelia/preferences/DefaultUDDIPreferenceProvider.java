package com.ellelia.preferences;

/**
 * Default impl.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultUDDIPreferenceProvider implements UDDIPreferenceProvider
{
  /**
   * @return empty string
   */
  public String getUDDIInquiryEndpoint()
  {
    // Empty and never null, whatever was passed to the setter.
    return "";
  }

  /**
   * No effect.
   */
  public void setUDDIInquiryEndpoint(String uddiInquiryEndpoint)
  {
  }
}
