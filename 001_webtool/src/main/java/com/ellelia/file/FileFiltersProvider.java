package com.ellelia.file;

import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

/**
 * Provides the file filters for choosing the files a tool works on.
 */
public interface FileFiltersProvider {

  Iterator<FileFilter> getFileFilters();
}
