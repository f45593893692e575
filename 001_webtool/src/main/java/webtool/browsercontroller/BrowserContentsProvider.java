package webtool.browsercontroller;

/**
 * Provider for browser contents.
 */
public interface BrowserContentsProvider {
	/**
	 * Get browser contents, if available. This may return null.
	 * @return browser contents
	 */
	BrowserContents getBrowserContents();
}
