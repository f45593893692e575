package com.ellelia.html;

/**
 * Shared by the classes that work with HTML tag ids. The ids of the tags are the indexes of
 * HTMLNode.getString / HTMLNode.getTagID: from 0 up to, not including, HTML_TAG_COUNT.
 */
public interface HTMLConstants
{
	/** The number of tag ids; arrays indexed by tag id have this length. */
	public static final int HTML_TAG_COUNT = 175;
}
