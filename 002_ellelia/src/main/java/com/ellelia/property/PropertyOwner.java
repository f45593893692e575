package com.ellelia.property;

import java.util.SortedSet;

/**
 * Something (a test suite) that holds shared properties for the tools under it.
 */
public interface PropertyOwner
{
  void addProperty(Property property);

  void removeProperty(Property property);

  void clearProperties();

  /** The property of that name, or null. */
  Property getProperty(String name);

  /** The properties, sorted. */
  SortedSet<Property> getProperties();

  /**
   * Makes every property user under the owner that supports the type use the named property.
   * @param sharedOnly whether the users use only the shared settings (else combined with their
   *        own)
   */
  void setGlobalSharedProperty(String name, PropertyType type, boolean sharedOnly);
}
