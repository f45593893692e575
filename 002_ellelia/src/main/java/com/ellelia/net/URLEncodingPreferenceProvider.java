package com.ellelia.net;

/**
 * The preferences for encoding URLs and decoding pages that declare no character encoding.
 */
public interface URLEncodingPreferenceProvider
{
	/**
	 * True when non-ASCII characters in URLs are sent as UTF-8.
	 */
	public boolean getSendURLAsUTF8();

	public void setSendURLAsUTF8(boolean value);

	/**
	 * The encoding used when a page declares none.
	 * @param useSystemEncoding when true, the system's encoding may stand in for an unset one
	 */
	public String getFallBackEncoding(boolean useSystemEncoding);

	public void setFallBackEncoding(String encoding);
}
