package com.ellelia.tool;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Makes tool inputs from location text, such as the text of the tool bar's
 * location box.
 */
public final class UsableUtil {

  private UsableUtil() {
  }

  /**
   * Makes a usable from a location: an existing file or directory gives a
   * {@link FileUsable}, a URL (with a protocol of two or more letters, so that
   * drive letters are not taken for one) gives a {@link URLUsable}. Empty text
   * or anything else gives null.
   */
  public static Usable createUsable(String text) {
    if (text == null) {
      return null;
    }
    text = text.trim();
    if (text.length() == 0) {
      return null;
    }
    File file = new File(text);
    if (file.exists()) {
      return new FileUsable(file);
    }
    int colon = text.indexOf(':');
    if (colon > 1) {
      try {
        return new URLUsable(new URL(text));
      } catch (MalformedURLException e) {
        return null;
      }
    }
    return null;
  }
}
