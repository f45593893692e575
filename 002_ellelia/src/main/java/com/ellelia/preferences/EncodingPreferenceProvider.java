package com.ellelia.preferences;

/**
 * The default encoding settings of a SOAP client.
 */
public interface EncodingPreferenceProvider
{
  String getDefaultValue();
  String getValue();
  void setValue(String s);
}
