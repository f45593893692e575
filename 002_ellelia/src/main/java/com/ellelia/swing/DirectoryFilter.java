/*
 * Filters a file chooser's list down to directories, showing NL_DIRECTORIES as its description
 * unless the caller passes another one.
 */
package com.ellelia.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories only.
 */
public class DirectoryFilter extends FileFilter {
  // NON-NLS-START
  private static final String NL_DIRECTORIES = "*/";
  // NON-NLS-END

  private final String description;

  public DirectoryFilter() {
    this(NL_DIRECTORIES);
  }

  public DirectoryFilter(String description) {
    this.description = description;
  }

  /**
   * Regular files are rejected; an entry passes only when isDirectory is true.
   */
  public boolean accept(File f) {
    return f.isDirectory();
  }

  public String getDescription() {
    return description;
  }
}
