package com.ellelia.property;

import java.util.Vector;

/**
 * Something that holds property users (for example a tool with several parts that can share
 * settings).
 */
public interface PropertyUserProvider
{
  /** The held objects; those that are {@link PropertyUser}s can use shared properties. */
  Vector<?> getPropertyUsers();
}
