/*
 * Holds XPath fragments used when taking chunks apart, such as the opening of a local-name()
 * predicate.
 */
package webtool.xml.assertion.gui;

public interface AssertionXPathConstants {
	public static final String NL_LOCAL_NAME = "local-name(.)=\"";

	/**
	 * All root elements like /xml/book[*]
	 */
	public static final String NL_SLASH_ALL = "/[*]";
			
	/**
	 * Matches a chunk ending in a numeric index: "book[2]" matches, "book[*]" does not.
	 */
	public static final String NL_INDEX_REGEX = ".*\\[[0-9]+\\]$";

	public static final String NL_SLASH_STAR = "/*"; 
	
	// [*]
	public static final String NL_ALL_INDEX = "[*]";
}
