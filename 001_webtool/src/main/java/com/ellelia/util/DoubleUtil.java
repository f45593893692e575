package com.ellelia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Double helpers.
 */
public class DoubleUtil {

  private DoubleUtil() {}

  /**
   * @return the number rounded half up to <code>decimals</code> places, always written with that
   * many places and a '.' (e.g. toString(2.5, 2) is "2.50")
   */
  public static String toString(double d, int decimals) {
    if (Double.isNaN(d) || Double.isInfinite(d)) {
      return String.valueOf(d);
    }
    return new BigDecimal(d).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
  }
}
