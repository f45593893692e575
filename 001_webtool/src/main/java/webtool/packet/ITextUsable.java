package webtool.packet;

import webtool.tool.DataProvider;

/**
 * Represents a Text usable.
 */
public interface ITextUsable extends DataProvider
{
	/**
	 * Text exposed together with its charset name, as read by TextInputWrapper.
	 */
	public String getText();
	public String getCharset();
}
