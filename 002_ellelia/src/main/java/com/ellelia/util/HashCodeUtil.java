package com.ellelia.util;

import java.util.Arrays;

/**
 * Builds a hash code from several values, to match an equals method that compares the same
 * values. Arrays among the values are hashed by their elements.
 */
public class HashCodeUtil {

  private HashCodeUtil() {}

  public static int hash(Object... values) {
    return values == null ? 0 : Arrays.deepHashCode(values);
  }
}
