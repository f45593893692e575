package com.ellelia.xtest.common.preferences;

import com.ellelia.xtest.preference.api.PreferenceException;

/**
 * A store of preferences: values set in the store, falling back to default values. Subclasses
 * say where the values come from and go to.
 */
public abstract class ParasoftPreferenceStore
{
  /** The values set. */
  protected PProperties _properties = new PProperties();
  /** The default values. */
  protected PProperties _defaultProperties = new PProperties();

  /**
   * The value set for the key, else its default, else null.
   */
  public String getString(String key)
  {
    String value = _properties.getProperty(key);
    return value != null ? value : _defaultProperties.getProperty(key);
  }

  /**
   * The value of the key as a boolean (false where none is set).
   */
  public boolean getBoolean(String key)
  {
    return Boolean.parseBoolean(getString(key));
  }

  public void setValue(String key, String value)
  {
    if (value == null)
      _properties.remove(key);
    else
      _properties.setProperty(key, value);
  }

  public void setDefault(String key, String value)
  {
    if (value == null)
      _defaultProperties.remove(key);
    else
      _defaultProperties.setProperty(key, value);
  }

  /** Reads the values from where the store keeps them. */
  public abstract void open() throws PreferenceException;

  /** Reads the values again. */
  public abstract void reopen() throws PreferenceException;

  /** Writes the values to where the store keeps them. */
  public abstract void store() throws PreferenceException;

  /** Names the store this one inherits from. */
  public abstract void setParent(String parentUrl) throws IllegalArgumentException;
}
