/*
 * Tells whether two XML documents match once comments and whitespace-only text are ignored. Each
 * input is deep-cloned, so the caller's documents are left untouched. Each clone is normalized,
 * then stripped recursively, and the two are compared with isEqualNode. The string overload parses
 * both strings first.
 */
package com.ellelia.xml;

import com.ellelia.util.StringUtil;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class DomCleanupUtil {
	
	private DomCleanupUtil() {
	}
	
	public static boolean areEquivalent(Document expectedDom, Document dom) {
		Document cleanedExpectedDom = (Document) expectedDom.cloneNode(true);
		Document cleanedDom = (Document) dom.cloneNode(true);
		
		standardizeForComparison(cleanedExpectedDom);
		standardizeForComparison(cleanedDom);
		return cleanedExpectedDom.isEqualNode(cleanedDom);
	}
	
	public static boolean areEquivalent(String expectedXml, String xml) throws Exception {
		Document expectedDom = XMLUtil.buildDocumentFromString(expectedXml);
		Document dom = XMLUtil.buildDocumentFromString(xml);
		return areEquivalent(expectedDom, dom);
	}
	
	private static void standardizeForComparison(Document doc) {
		// Normalizing merges adjacent text nodes, so a whitespace run split across several nodes
		// becomes one node and is removed whole.
		doc.normalizeDocument();
		recursivelyStandardizeForComparison(doc);
	}
	
	private static void recursivelyStandardizeForComparison(Node n) {
		if (n instanceof Text && StringUtil.isWhitespace(n.getNodeValue())) {
			n.getParentNode().removeChild(n);
		} else if (n instanceof Comment) {
			n.getParentNode().removeChild(n);
		} else if (n.getChildNodes().getLength() > 0) {
			for (Node child = n.getFirstChild(); child != null; ) {
				// save the child slot before we remove anything
				Node next = child.getNextSibling();
				// Once a child is removed, its getNextSibling returns null, so reading the next
				// sibling after this call would stop the walk early.
				recursivelyStandardizeForComparison(child);
				// advance to next child slot
				child = next;
			}
		}
	}
	
}
