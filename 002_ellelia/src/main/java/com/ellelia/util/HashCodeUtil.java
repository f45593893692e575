package com.ellelia.util;

/**
 * HashCodeUtil
 */
public class HashCodeUtil {
}
