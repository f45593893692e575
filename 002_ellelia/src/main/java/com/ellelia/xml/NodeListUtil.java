package com.ellelia.xml;

import com.ellelia.util.collection.IteratorUtil;
import com.ellelia.util.filter.Filter;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NodeListUtil {
	
	private NodeListUtil() {
	}
	
	/**
	 * True only when both hold the identical nodes (isSameNode, not equality) in the same order. A
	 * null list and a null or empty array count as equal.
	 */
	public static boolean contentEquals(NodeList list, Node... nodes) {
		final int listLength = list != null ? list.getLength() : 0;
		final int arrayLength = nodes != null ? nodes.length : 0;
		boolean result = listLength == arrayLength;
		
		for (int i = 0; result && i < listLength; i++) {
			Node listNode = list.item(i);
			// nodes is non-null here because the lengths matched and listLength is positive.
			Node arrayNode = nodes[i];
			
			result = listNode.isSameNode(arrayNode);
		}
		
		return result;
	}
	
	/**
	 * Returns the index of the specified node in the specified list using same object comparison. -1 is returned if
	 * the specified node does not exist in the list. This method employs, at worst, an O(n) search.
	 * 
	 * @param list
	 *            the NodeList to search
	 * @param node
	 *            the Node to look for
	 * @return the index of the node in the list or -1 if no such node appears in the list
	 */
	public static int indexOf(NodeList list, Node node) {
		int index = -1;
		// A null list is treated as empty and yields -1.
		final int listLength = list != null ? list.getLength() : 0;
		
		for (int i = 0; index < 0 && i < listLength; i++) {
			if (list.item(i).isSameNode(node)) {
				index = i;
			}
		}
		
		return index;
	}

	/**
	 * Reads through to the NodeList on every call, so changes to a live list show up. Add, set and
	 * remove throw UnsupportedOperationException.
	 */
	public static List<Node> asList(final NodeList nodeList) {
		return new AbstractList<Node>() {
			@Override
			public Node get(int index) {
				return nodeList.item(index);
			}

			@Override
			public int size() {
				return nodeList.getLength();
			}
		};
	}
	
	public static Iterator<Element> createElementIterator(NodeList nodes) {
		Filter<Node> elementFilter = new Filter<Node>() {
			@Override
			public boolean accepts(Node value) {
				return value instanceof Element;
			}
			
		};
		final Iterator<Node> nodeIter = IteratorUtil.filter(NodeListUtil.asList(nodes).iterator(), elementFilter);
		return new Iterator<Element>() {

			@Override
			public boolean hasNext() {
				return nodeIter.hasNext();
			}

			@Override
			public Element next() {
				// The filter admits only Element instances, so this cast cannot fail.
				return (Element)nodeIter.next();
			}

			@Override
			public void remove() {
				nodeIter.remove();
			}
			
		};
	}
	
	public static Iterable<Element> createElementIterable(NodeList nodes) {
		return IteratorUtil.toIterable(NodeListUtil.createElementIterator(nodes));
	}
	
}
