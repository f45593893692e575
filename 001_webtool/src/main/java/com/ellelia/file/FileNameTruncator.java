package com.ellelia.file;

/**
 * FileNameTruncator
 */
public class FileNameTruncator {
}
