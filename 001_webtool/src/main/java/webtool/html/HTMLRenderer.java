package webtool.html;

/**
 * Shows a page: implemented by the views that render HTML.
 */
public interface HTMLRenderer
{
  /**
   * Shows the given HTML.
   * @param html the page
   * @param encoding its character encoding
   * @param url the URL it came from, against which its links resolve
   */
  void loadHTML(String html, String encoding, String url);

  /**
   * Shows the page at the given location (a URL or a file).
   */
  void loadURL(String location);
}
