package com.ellelia.file;

import java.io.File;

/**
 * Shortens long file paths for display by leaving out directories in the middle, as in
 * "C:\projects\...\tests\suite.tst".
 */
public class FileNameTruncator {

  /** Paths up to this many characters are shown whole. */
  public static final int MAX_LENGTH = 60;

  private static final String NL_ELLIPSIS = "..."; //$NON-NLS-1$

  private FileNameTruncator() {}

  /**
   * @return the path, shortened to about {@link #MAX_LENGTH} characters by replacing directories
   * in the middle with "..."; the first directory and the file name are always kept
   */
  public static String truncate(String path) {
    if (path == null || path.length() <= MAX_LENGTH) {
      return path;
    }
    char sep = path.indexOf(File.separatorChar) >= 0 ? File.separatorChar : '/';
    int first = path.indexOf(sep, path.startsWith(String.valueOf(sep)) ? 1 : 0);
    if (first < 0) {
      return path;
    }
    String head = path.substring(0, first + 1);
    String tail = path.substring(path.lastIndexOf(sep));
    // add whole directories from the end while they fit
    int cut = path.lastIndexOf(sep);
    while (cut > first) {
      int prev = path.lastIndexOf(sep, cut - 1);
      if (prev <= first || head.length() + NL_ELLIPSIS.length() + (path.length() - prev) > MAX_LENGTH) {
        break;
      }
      cut = prev;
      tail = path.substring(cut);
    }
    return cut <= first ? path : head + NL_ELLIPSIS + tail;
  }
}
