package com.ellelia.util;

/**
 * Provides a prefix (for instance for the names of created objects).
 */
public interface PrefixProvider {

  String getPrefix();
}
