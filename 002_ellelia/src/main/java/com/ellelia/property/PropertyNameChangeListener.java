package com.ellelia.property;

/**
 * Told when a shared property is renamed, so that its users can follow the new name.
 */
public interface PropertyNameChangeListener
{
  void propertyNameChanged(String oldName, String newName);
}
