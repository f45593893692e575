package com.ellelia.util;

/**
 * DateUtil
 */
public class DateUtil {
}
