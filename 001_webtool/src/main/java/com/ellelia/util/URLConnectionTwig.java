package com.ellelia.util;

/**
 * URLConnectionTwig
 */
public class URLConnectionTwig {
}
