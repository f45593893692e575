package com.ellelia.util;

/**
 * SerializationInputCreator
 */
public interface SerializationInputCreator {
}
