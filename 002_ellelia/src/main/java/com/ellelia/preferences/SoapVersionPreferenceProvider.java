package com.ellelia.preferences;

/**
 * The default SOAP version setting of a SOAP client.
 */
public interface SoapVersionPreferenceProvider
{
  int getDefaultValue();
  int getValue();
  void setValue(int soapVersion);
}
