package com.ellelia.util;

/**
 * A source of licences from another vendor's licensing, asked whether a tool is licensed (see
 * com.ellelia.password.LicenseManager).
 */
public interface LicenseProvider {

  /**
   * Prepares the provider with its initialization value.
   */
  void init(String value);

  /**
   * @return whether the given version of the tool of the application is licensed
   */
  boolean isValid(String appName, String toolName, int major, int minor);
}
