package com.ellelia.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

/**
 * Finds files under an install root: {@link #getFiles(File, Vector)} collects the files of a
 * tree that pass the {@link #filter} (when set) and {@link #acceptFile(File)}.
 */
public abstract class FileFinder {

  /** The file name separator of the platform. */
  protected static final String NL_FS = File.separator;

  /** The directory the files are looked for under. */
  protected String rootPath;

  /** Files (and directories) it rejects are skipped; <code>null</code> lets all through. */
  protected FileFilter filter;

  public FileFinder(String installRoot) {
    rootPath = installRoot;
  }

  public String getRootPath() {
    return rootPath;
  }

  /**
   * @return whether a file that passed the filter is one of the files looked for
   */
  public abstract boolean acceptFile(File file);

  /**
   * Adds to <code>found</code> the files under <code>dir</code> (all levels) that pass the
   * filter and {@link #acceptFile(File)}.
   */
  protected void getFiles(File dir, Vector<File> found) {
    File[] children = dir == null ? null : (filter == null ? dir.listFiles() : dir.listFiles(filter));
    if (children == null) {
      return;
    }
    java.util.Arrays.sort(children);
    for (File child : children) {
      if (child.isDirectory()) {
        getFiles(child, found);
      } else if (acceptFile(child)) {
        found.add(child);
      }
    }
  }
}
