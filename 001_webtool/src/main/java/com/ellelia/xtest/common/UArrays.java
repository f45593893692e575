package com.ellelia.xtest.common;

/**
 * Array helpers.
 */
public final class UArrays
{
  private UArrays()
  {
  }

  /**
   * Returns true when every element of items is in container (compared with equals). A null
   * array holds nothing.
   */
  public static boolean containsAll(Object[] container, Object[] items)
  {
    if (items == null)
      return true;
    if (container == null)
      return items.length == 0;
    outer:
    for (Object item : items)
    {
      for (Object c : container)
      {
        if (UObject.equals(c, item))
          continue outer;
      }
      return false;
    }
    return true;
  }
}
