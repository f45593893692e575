package com.ellelia.util;

/**
 * SerializationUtil
 */
public class SerializationUtil {
}
