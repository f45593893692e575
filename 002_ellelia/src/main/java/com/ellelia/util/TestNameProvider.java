package com.ellelia.util;

/**
 * Provides the name under which an object's test is reported.
 */
public interface TestNameProvider {

  String getGRSTestName();
}
