package com.ellelia.html;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks the flat node list from a given node through next.
 */
public class HTMLEnumerator implements Enumeration<HTMLNode> {
	HTMLNode node;

	HTMLEnumerator(HTMLNode node) {
		this.node = node;
	}

	public boolean hasMoreElements() {
		return node != null;
	}

	public HTMLNode nextElement() {
		if (node == null) throw new NoSuchElementException("HTMLEnumerator");
		HTMLNode ret = node;
		node = node.getNext();
		return ret;
	}
}
