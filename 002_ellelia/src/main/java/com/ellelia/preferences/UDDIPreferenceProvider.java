package com.ellelia.preferences;

/**
 * The UDDI registry settings.
 */
public interface UDDIPreferenceProvider
{
  String getUDDIInquiryEndpoint();
  void setUDDIInquiryEndpoint(String uddiInquiryEndpoint);
}
