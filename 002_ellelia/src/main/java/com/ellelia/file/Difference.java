package com.ellelia.file;

/**
 * Difference
 */
public class Difference {
}
