/*
 * Enumerates BeginAnchor nodes by following nextSimilar from a starting node until it returns
 * null. A null start gives an empty enumeration, and reading past the end throws.
 */
package com.ellelia.html;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class TagEnumerator implements Enumeration<BeginAnchor> {

	BeginAnchor node;

	TagEnumerator(BeginAnchor node) {
		this.node=node;
	}

	public boolean hasMoreElements() {
		if (node!=null) return true;
		return false;
	}

	public BeginAnchor nextElement() {
		if (node==null) throw new NoSuchElementException("TagEnumerator");
		BeginAnchor ret=node;
		node=node.nextSimilar();
		return ret;
	}
}
