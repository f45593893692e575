package com.ellelia.property;

import java.util.Collection;

/**
 * A tool implements the PropertiesManager interface if
 * it allows multiple PropertyUsers to share a Property of
 * fixed type.
 */
public interface PropertiesManager {

  /**
   * Types of Property this tool lets several PropertyUsers share.
   */
  public Collection<PropertyType> getAvailablePropertyTypes();
}
