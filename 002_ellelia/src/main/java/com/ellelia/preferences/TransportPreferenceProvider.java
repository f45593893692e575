package com.ellelia.preferences;

/**
 * The default transport settings of a SOAP client.
 */
public interface TransportPreferenceProvider
{
  int getValue();
  void setValue(int transport_);
}
