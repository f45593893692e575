package com.ellelia.file;

/**
 * FileFiltersProvider
 */
public interface FileFiltersProvider {
}
