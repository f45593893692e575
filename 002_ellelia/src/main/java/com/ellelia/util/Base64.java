package com.ellelia.util;

/**
 * Base64
 */
public class Base64 {
}
