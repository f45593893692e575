/*
 * Creates an element with the given name in the parent's owner document, appends it as the
 * parent's last child and returns it.
 */
package com.ellelia.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DomUtil {
	
	private DomUtil() {
	}
	
	public static Element createAndAppendElement(Node parent, String name) {
		Element elem = XMLUtil.getOwnerDocument(parent).createElement(name);
		parent.appendChild(elem);
		return elem;
	}

}
