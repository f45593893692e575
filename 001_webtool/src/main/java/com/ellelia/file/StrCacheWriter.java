package com.ellelia.file;

/**
 * StrCacheWriter
 */
public class StrCacheWriter {
}
