package com.ellelia.util;

/**
 * InputStreamConnection
 */
public class InputStreamConnection {
}
