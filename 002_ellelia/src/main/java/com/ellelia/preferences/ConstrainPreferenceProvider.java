package com.ellelia.preferences;

/**
 * The default constraint settings of a SOAP client.
 */
public interface ConstrainPreferenceProvider
{
  boolean getConstrainHeaders();
  void setConstrainHeaders(boolean constrainHeaders);
  boolean getConstrainRequest();
  void setConstrainRequest(boolean constrain);
  boolean getDefaultHeaderValue();
  boolean getDefaultValue();
}
