package com.ellelia.xtest.common.nls;

import java.text.MessageFormat;

/**
 * Formatting of localized messages.
 */
public final class NLS
{
  private NLS()
  {
  }

  /**
   * Fills the {0}, {1}, ... places of the pattern with the arguments.
   */
  public static String getFormatted(String pattern, Object... args)
  {
    if (pattern == null)
      return null;
    return MessageFormat.format(pattern, args);
  }
}
