package com.ellelia.util;

/**
 * DoubleUtil
 */
public class DoubleUtil {
}
