package com.ellelia.xtest.common.text;

/**
 * String checks.
 */
public final class UString
{
  private UString()
  {
  }

  /** Returns true when the string is null or empty. */
  public static boolean isEmptyString(String s)
  {
    return s == null || s.length() == 0;
  }

  /** Returns true when the string has at least one character. */
  public static boolean isNonEmptyString(String s)
  {
    return !isEmptyString(s);
  }

  /** Returns true when the string is null or holds only white space. */
  public static boolean isEmptyStringTrimmed(String s)
  {
    return s == null || s.trim().length() == 0;
  }

  /** Returns true when the string holds something other than white space. */
  public static boolean isNonEmptyStringTrimmed(String s)
  {
    return !isEmptyStringTrimmed(s);
  }
}
