package com.ellelia.html;

/**
 * Called back with the text of a tag that a reader looks for.
 */
public interface TagHandler
{
	public void handleTag(String tag);
}
