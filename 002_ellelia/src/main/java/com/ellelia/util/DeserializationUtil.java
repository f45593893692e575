package com.ellelia.util;

/**
 * DeserializationUtil
 */
public class DeserializationUtil {
}
