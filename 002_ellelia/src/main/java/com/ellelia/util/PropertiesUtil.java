package com.ellelia.util;

/**
 * PropertiesUtil
 */
public class PropertiesUtil {
}
