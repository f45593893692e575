package com.ellelia.file;

/**
 * FileProvider
 */
public interface FileProvider {
}
