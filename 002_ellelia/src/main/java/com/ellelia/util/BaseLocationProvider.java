package com.ellelia.util;

/**
 * Provides the location that relative paths of the branches below it are resolved against.
 */
public interface BaseLocationProvider {

  BaseLocation getBaseLocation();
}
