package com.ellelia.util;

/**
 * Objects that compare their contents with another object of their kind.
 */
public interface IsEqual {

  boolean isEqual(IsEqual other);
}
