package webtool.tool;

/**
 * Holds the flag that decides whether existing cookies are reset.
 */
public interface ResetExistingCookiesPreferenceProvider {
	/**
	 * Indicates if any existing cookies should be reset
	 * @return - true if existing cookies should be reset
	 */
	boolean getResetExistingCookiesValue();

	/**
	 * Sets the flag indicating if any existing cookies should be reset.
	 * @param value - true to reset existing cookies
	 */
	void setResetExistingCookiesValue(boolean value);
}
