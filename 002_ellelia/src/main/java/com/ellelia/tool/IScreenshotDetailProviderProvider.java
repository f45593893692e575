package com.ellelia.tool;

/**
 * Interface for Tools which provide additional data for the screenshot analysis.
 */
public interface IScreenshotDetailProviderProvider {

	/**
	 * Tools implement this to supply extra data for screenshot analysis.
	 */
	public ScreenshotDetailProvider getScreenshotDetailProvider();
}
