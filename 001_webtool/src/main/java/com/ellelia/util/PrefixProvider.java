package com.ellelia.util;

/**
 * PrefixProvider
 */
public interface PrefixProvider {
}
