package com.ellelia.util;

/**
 * Remembers the directory the user last chose a file in, so that file choosers open there
 * next time. The application provides it as a feature (see {@link AppFeatureProvider}).
 */
public interface StickyDirectoryManager {

  /**
   * @return the directory last chosen, or <code>null</code>
   */
  String getStickyDirectory();

  void setStickyDirectory(String directory);
}
