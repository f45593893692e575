package com.ellelia.preferences;

import java.net.URL;

/**
 * Default implementation of the JDBC drivers preferences.
 * 
 */
public class DefaultJDBCDriversPreferenceProvider implements JDBCDriversPreferenceProvider {

  @Override
  public void setClasspathURLs(URL[] jdbcClasspathUrls) {
  }

  /**
   * Returns an empty array, never null. The setter discards its argument.
   */
  @Override
  public URL[] getClasspathURLs() {
    return new URL[0];
  }
}
