package com.ellelia.util;

/**
 * Tells whether an object is fully set up and ready to be used or run.
 */
public interface ReadyProvider {

  boolean isReady();
}
