package com.ellelia.util;

/**
 * JWhich
 */
public class JWhich {
}
