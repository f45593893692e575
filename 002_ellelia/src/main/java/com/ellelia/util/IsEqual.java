package com.ellelia.util;

/**
 * Objects that compare their contents with another object (see
 * {@link Util#isEqual(IsEqual, IsEqual)}).
 */
public interface IsEqual {

  boolean isEqual(Object other);
}
