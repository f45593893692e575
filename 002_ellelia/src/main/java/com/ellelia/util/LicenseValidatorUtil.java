/*
 * Holds one process-wide validator, starting as a DefaultBaseLicenseValidator, which setValidator
 * can replace; isMessagePacksEnabled forwards to whichever validator is current.
 */
package com.ellelia.util;

public class LicenseValidatorUtil
{
  private static IBaseLicenseValidator validator = new DefaultBaseLicenseValidator();

  public static void setValidator(IBaseLicenseValidator newValidator)
  {
    validator = newValidator;
  }

  public static IBaseLicenseValidator getValidator()
  {
    return validator;
  }

  /**
   * If setValidator was given null, this call throws NullPointerException.
   */
  public static boolean isMessagePacksEnabled()
  {
    return validator.isMessagePacksEnabled();
  }

}
