/*
 * Groups the SOAP client defaults: attachment format, SOAP version, time-out and transport each
 * appear both as a direct getter and setter and as a sub-provider, next to constraint and encoding
 * sub-providers and a default custom object looked up per class.
 */
package com.ellelia.preferences;

import com.ellelia.util.DefaultCustomObject;

/**
 * The settings of the SOAP client.
 */
public interface SOAPClientPreferenceProvider
{
  int getAttachmentFormat();
  void setAttachmentFormat(int attachmentFormat);
  AttachmentPreferenceProvider getAttachmentPreferenceProvider();
  ConstrainPreferenceProvider getConstrainPreferenceProvider();
  DefaultCustomObject getDefaultCustomObject(Class theClass);
  EncodingPreferenceProvider getEncodingPreferenceProvider();
  int getSoapVersion();
  void setSoapVersion(int soapVersion);
  SoapVersionPreferenceProvider getSoapVersionPreferenceProvider();
  long getTimeout();
  void setTimeout(long timeout);
  TimeoutPreferenceProvider getTimeoutPreferenceProvider();
  int getTransport();
  void setTransport(int transport);
  TransportPreferenceProvider getTransportPreferenceProvider();
}
