package com.ellelia.file;

/**
 * StrCacheReader
 */
public class StrCacheReader {
}
