package com.ellelia.file;

/**
 * FilePathUtil
 */
public class FilePathUtil {
}
