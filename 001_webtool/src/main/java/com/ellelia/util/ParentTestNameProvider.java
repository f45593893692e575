package com.ellelia.util;

/**
 * Provides the name of the test above an object.
 */
public interface ParentTestNameProvider {

  String getParentTestName();
}
