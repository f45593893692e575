package com.ellelia.property;

/**
 * Something whose settings can be handed over as one data object, which a shared property
 * holds for all its users.
 */
public interface PropertyDataUser
{
  /** The settings as one object. */
  Object getDataObject();

  /** Takes over the settings from the data object. */
  void setDataObject(Object data);
}
