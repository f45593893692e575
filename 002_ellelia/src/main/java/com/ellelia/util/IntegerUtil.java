package com.ellelia.util;

/**
 * Integer helpers.
 */
public class IntegerUtil {

  private IntegerUtil() {}

  /**
   * Parses the decimal integer that the text starts with, ignoring surrounding whitespace.
   * @throws NumberFormatException if the text does not start with an integer
   */
  public static int parseInt(String s) {
    if (s == null) {
      throw new NumberFormatException(String.valueOf(s));
    }
    String t = s.trim();
    int end = t.startsWith("-") || t.startsWith("+") ? 1 : 0;
    while (end < t.length() && Character.isDigit(t.charAt(end))) {
      end++;
    }
    // The integer that the text starts with: a unit after it, as in "12px", is left out.
    return Integer.parseInt(t.substring(0, end));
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
    return s != null && s.trim().matches("[-+]?\\d+");
  }

  public static int compare(int a, int b) {
    return Integer.compare(a, b);
  }
}
