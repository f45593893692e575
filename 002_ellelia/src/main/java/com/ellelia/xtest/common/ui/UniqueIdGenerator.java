package com.ellelia.xtest.common.ui;

import java.util.UUID;

/**
 * Makes IDs that are unique.
 */
public final class UniqueIdGenerator
{
  private UniqueIdGenerator()
  {
  }

  /** A new unique ID (letters and digits only). */
  public static String constructUniqueId()
  {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
