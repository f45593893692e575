package com.ellelia.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts between lists of files and lists of paths.
 */
public class FilePathUtil {

  private FilePathUtil() {}

  /**
   * @return the absolute paths of the files (an empty list for <code>null</code>)
   */
  public static List<String> convertFilesToAbsolutePaths(List<File> files) {
    List<String> ret = new ArrayList<String>();
    if (files != null) {
      for (File f : files) {
        ret.add(f.getAbsolutePath());
      }
    }
    return ret;
  }

  /**
   * @return the files for the paths (an empty list for <code>null</code>)
   */
  public static List<File> convertPathsToFiles(List<String> paths) {
    List<File> ret = new ArrayList<File>();
    if (paths != null) {
      for (String p : paths) {
        ret.add(new File(p));
      }
    }
    return ret;
  }
}
