package com.ellelia.util;

/**
 * An object the user may be allowed to remove from where it is held.
 */
public interface Removeable {

  /**
   * @return whether the object may be removed now
   */
  boolean canRemove();
}
