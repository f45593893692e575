package com.ellelia.api;

/**
 * The values a user set for an extension (a custom tool, transport, listener or message
 * format), by key.
 */
public interface ICustomConfiguration
{
  /** The value of the key, or null. */
  String getString(String key);

  void setString(String key, String value);

  /** Removes the key and its value. */
  void remove(String key);
}
