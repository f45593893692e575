package com.ellelia.util;

/**
 * SerializationMessageCollector
 */
public class SerializationMessageCollector {
}
