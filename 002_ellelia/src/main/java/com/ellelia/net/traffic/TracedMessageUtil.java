/*
 * Holds a static helper that picks which text to show for a traced message.
 */
package com.ellelia.net.traffic;

import com.ellelia.net.DOMStringWrapper;

public class TracedMessageUtil {

	private TracedMessageUtil() {
		// Private constructor for utility class
	}

	public static String getXMLBodyIfPossible(ITracedMessage traced) {
		String body= traced.getBodyString();

		// When getXmlMessage returns an XML form, its string replaces the raw body; otherwise the
		// body string is returned as is.
		DOMStringWrapper xml= traced.getXmlMessage();

		if (xml != null) {
			body= xml.getString();
		}

		return body;
	}
}
