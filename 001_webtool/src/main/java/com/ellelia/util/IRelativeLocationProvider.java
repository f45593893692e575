package com.ellelia.util;

/**
 * Provides a location relative to a base location.
 */
public interface IRelativeLocationProvider {

  RelativeLocation getRelativeLocation();
}
