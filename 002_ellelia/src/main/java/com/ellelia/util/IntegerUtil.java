package com.ellelia.util;

/**
 * IntegerUtil
 */
public class IntegerUtil {
}
