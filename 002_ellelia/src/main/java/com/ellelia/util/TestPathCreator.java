package com.ellelia.util;

/**
 * Provides the full name (the path) of a test.
 */
public interface TestPathCreator {

  String getFullName();
}
