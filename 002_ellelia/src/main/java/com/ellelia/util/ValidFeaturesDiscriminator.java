package com.ellelia.util;

/**
 * Tells which features are available in the running program.
 */
public interface ValidFeaturesDiscriminator {

  boolean isValid(Class<?> c);
}
