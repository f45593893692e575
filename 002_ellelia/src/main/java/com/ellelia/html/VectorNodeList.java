/*
 * Exposes a Vector of Node as a NodeList. It keeps the given Vector, so later changes to that
 * Vector show through getLength and item.
 */
package com.ellelia.html;

import com.ellelia.api.html.Node;
import com.ellelia.api.html.NodeList;

import java.util.Vector;

public class VectorNodeList implements NodeList {

	private Vector<Node> vector;

	public VectorNodeList(Vector<Node> v) {
		vector=v;
	}

	public int getLength() {
		return vector.size();
	}

	public Node item(int index) {
		return vector.elementAt(index);
	}
}
