package com.ellelia.tool;

import java.io.File;
import java.net.URL;

/**
 * The default key values of a tool usable, worked out from its specific
 * object: 'f' file name, 'F' path name, 'u' URL, 'l' line number.
 */
public final class ToolUsableDefaults {

  /** The line number of usables that have no real position. */
  private static final String NL_LINE_NUMBER = "1"; //$NON-NLS-1$

  private ToolUsableDefaults() {
  }

  /**
   * Returns the default value of the key for the usable, or null.
   */
  public static String getKeyValue(ToolUsable usable, char key) {
    Object specific = usable.getSpecific();
    switch (key) {
      case 'f':
        if (specific instanceof File) {
          return ((File) specific).getName();
        }
        return getKeyValue(usable, 'F');
      case 'F':
        if (specific instanceof File) {
          return ((File) specific).getAbsolutePath();
        }
        return null;
      case 'u':
        if (specific instanceof URL) {
          return specific.toString();
        }
        if (specific instanceof File) {
          return ((File) specific).toURI().toString();
        }
        return null;
      case 'l':
        return NL_LINE_NUMBER;
      default:
        return null;
    }
  }
}
