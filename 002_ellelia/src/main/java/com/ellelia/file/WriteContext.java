package com.ellelia.file;

/**
 * WriteContext
 */
public class WriteContext {
}
