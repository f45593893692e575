package com.ellelia.util;

/**
 * Integer helpers.
 */
public class IntegerUtil {

  private IntegerUtil() {}

  /**
   * Parses a decimal integer, ignoring surrounding whitespace.
   * @throws NumberFormatException if the text is not an integer
   */
  public static int parseInt(String s) {
    if (s == null) {
      throw new NumberFormatException(String.valueOf(s));
    }
    return Integer.parseInt(s.trim());
  }

  /**
   * @return the integer in the text, or <code>defaultValue</code> if there is none
   */
  public static int parseIntWithDefault(String s, int defaultValue) {
    try {
      return parseInt(s);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * @return whether the text is an integer
   */
  public static boolean isNumber(String s) {
    try {
      parseInt(s);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static int compare(int a, int b) {
    return Integer.compare(a, b);
  }
}
