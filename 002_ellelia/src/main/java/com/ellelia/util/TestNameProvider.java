package com.ellelia.util;

/**
 * Provides the name of the test an object belongs to.
 */
public interface TestNameProvider {

  String getTestName();
}
