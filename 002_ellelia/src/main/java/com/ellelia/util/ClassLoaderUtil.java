package com.ellelia.util;

/**
 * ClassLoaderUtil
 */
public class ClassLoaderUtil {
}
