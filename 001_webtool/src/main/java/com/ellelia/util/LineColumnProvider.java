package com.ellelia.util;

/**
 * LineColumnProvider
 */
public interface LineColumnProvider {
}
