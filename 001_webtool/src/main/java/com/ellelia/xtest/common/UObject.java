package com.ellelia.xtest.common;

/**
 * Object helpers.
 */
public final class UObject
{
  private UObject()
  {
  }

  /** Compares with equals; two nulls are equal. */
  public static boolean equals(Object a, Object b)
  {
    return a == null ? b == null : a.equals(b);
  }
}
