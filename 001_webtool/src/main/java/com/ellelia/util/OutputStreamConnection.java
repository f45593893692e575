package com.ellelia.util;

/**
 * OutputStreamConnection
 */
public class OutputStreamConnection {
}
