package com.ellelia.util;

/**
 * A source of licences, asked whether a feature is licensed.
 */
public interface LicenseProvider {

  /**
   * Prepares the provider with its settings.
   */
  void init(String settings);

  /**
   * @return whether the feature is licensed
   */
  boolean isValid(String feature, String version, int major, int minor);
}
