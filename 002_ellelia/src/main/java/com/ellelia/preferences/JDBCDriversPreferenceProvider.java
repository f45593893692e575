package com.ellelia.preferences;

import java.net.URL;

/**
 * The JDBC driver settings.
 */
public interface JDBCDriversPreferenceProvider
{
  URL[] getClasspathURLs();
  void setClasspathURLs(URL[] jdbcClasspathUrls);
}
