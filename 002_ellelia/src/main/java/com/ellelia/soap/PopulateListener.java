package com.ellelia.soap;

/**
 * A control that can fill (populate) a message it edits with generated values, offered as a
 * "Populate" item in the message editors.
 */
public interface PopulateListener {

	/**
	 * Fills the message.
	 * @param target the part of the message to fill, or null for the whole message
	 */
	public void populate(Object target);

	/**
	 * True when there is something to populate.
	 */
	public boolean isPopulateable();
}
