package com.ellelia.help;

import java.io.File;

/**
 * Something that displays an HTML page, such as an outside web browser started for the help
 * pages or for a reconstructed page.
 */
public interface HtmlViewer
{
  /**
   * Displays the page at the given URL (or file path).
   * @return true when the page could be shown
   */
  boolean show(String url);

  /**
   * Displays the given HTML file.
   * @return true when the page could be shown
   */
  boolean show(File file);
}
