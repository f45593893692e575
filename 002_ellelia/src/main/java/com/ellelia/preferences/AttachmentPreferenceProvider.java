package com.ellelia.preferences;

/**
 * The default attachment settings of a SOAP client.
 */
public interface AttachmentPreferenceProvider
{
  int getDefaultValue();
  int getValue();
  void setValue(int attachmentFormat);
  boolean getDisableMTOM();
  void setDisableMTOM(boolean disableMTOM);
}
