package com.ellelia.util;

/**
 * Provides a name.
 */
public interface NameProvider {

  String getName();
}
