package com.ellelia.util;

import java.util.Properties;
import java.util.TreeSet;

/**
 * Properties helpers.
 */
public class PropertiesUtil {

  private PropertiesUtil() {}

  /**
   * @return the properties one per line, as key=value, sorted by key
   */
  public static String listProperties(Properties props) {
    StringBuilder sb = new StringBuilder();
    for (String key : new TreeSet<String>(props.stringPropertyNames())) {
      sb.append(key).append('=').append(props.getProperty(key)).append('\n');
    }
    return sb.toString();
  }
}
