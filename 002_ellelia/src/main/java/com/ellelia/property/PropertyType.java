package com.ellelia.property;

import com.ellelia.util.StringUtil;

import java.awt.Component;

/**
 * An abstract class that defines operations on a generic property type.
 *
 */
public abstract class PropertyType implements Comparable {

  // Constants
  private static final String NL_PROPERTY = "Property";

  // Fields
  protected String typeName;
  protected String description;
  
  /**
   * Create property type with the default name.
   */
  public PropertyType() {
    // Every type built this way shares the same default name and so is equal to every other one.
    this(NL_PROPERTY);
  }

  /**
   * Create property type with the specified name.
   *
   * @param typeName type name of the property.
   */
  public PropertyType(String typeName) {
    this(typeName, "");  //$NON-NLS-1$
  }

  /**
   * Create property type with the specified name and optional description text
   * @param typeName type name of the property.
   * @param description optional description text
   */
  public PropertyType(String typeName, String description) {
    this.typeName = typeName;
    this.description = description;
  }

  /**
   * Create a new property of this type.
   *
   * @return newly created property.
   */
  public abstract Property createNewProperty();
  
  /**
   * Property type name
   * @return property type name
   */
  public String getTypeName() {
    return typeName;
  }
  
  /**
   * Property type description 
   * @return property type description
   */
  public String getDescription() {
    return description;
  }

  /**
   * Compares two <code>PropertyType</code>.
   *
   * @return <code>true</code> if equal; <code>false</code> if not
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PropertyType)) {
      return false;
    }
    PropertyType other = (PropertyType)obj;
    // Equality depends only on the type name; the description is ignored.
    return StringUtil.equals(typeName, other.typeName);
  }

  @Override
  public int hashCode() {
    return typeName == null ? 0 : typeName.hashCode();
  }

  /**
   * Comparable implementation.
   *
   * @param o the object to compare to this instance
   * @return a negative integer, zero, or a positive integer as this object
   *         is less than, equal to, or greater than the specified object.
   */
  @Override
  public int compareTo(Object o) {
    if (this == o) {
      return 0;
    }
    if (!(o instanceof PropertyType)) {
      // Any object that is not a PropertyType sorts after this one.
      return -1;
    }
    PropertyType other = (PropertyType)o;
    // Orders by the type name itself.
    return typeName.compareTo(other.typeName);
  }

  /**
   * Default editor for a property of this type.
   */
  public Component createControl(Property property) {
    return new PropertyControl(property);
  }
}
