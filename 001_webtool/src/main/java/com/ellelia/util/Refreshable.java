package com.ellelia.util;

/**
 * Refreshable
 */
public interface Refreshable {
}
