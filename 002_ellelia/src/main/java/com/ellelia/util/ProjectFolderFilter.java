package com.ellelia.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders that can hold a project: directories that are not hidden.
 */
public class ProjectFolderFilter implements FileFilter {

  @Override
  public boolean accept(File f) {
    return f.isDirectory() && !f.isHidden() && !f.getName().startsWith("."); //$NON-NLS-1$
  }
}
