package com.ellelia.util;

/**
 * ParentTestNameProvider
 */
public interface ParentTestNameProvider {
}
