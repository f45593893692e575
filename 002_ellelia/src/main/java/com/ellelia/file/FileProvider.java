package com.ellelia.file;

import java.io.File;

/**
 * An object that stands for a file.
 */
public interface FileProvider {

  /**
   * @return the file, or <code>null</code> if there is none
   */
  File getFile();
}
