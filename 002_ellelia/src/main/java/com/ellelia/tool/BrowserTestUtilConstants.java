package com.ellelia.tool;

/**
 * A holder of constants
 */
public final class BrowserTestUtilConstants
{
  /**
   * The name of the variable that stores load test headers.
   */
  public static final String NL_BROWSER_LOAD_TEST_HEADERS =
      "_browser_load_test_headers";
}
