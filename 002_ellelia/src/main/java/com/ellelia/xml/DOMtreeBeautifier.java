/*
 * Reformats a DOM tree in place for printing. The first pass removes whitespace-only text nodes
 * and trims other text. The second pass inserts a text node holding a newline and depth-based
 * spaces before, between and after the child elements. Both passes recurse depth first and create
 * their nodes through the shared document.
 */
package com.ellelia.xml;

import java.io.File;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.util.DOMUtil;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;

public class DOMtreeBeautifier {

	protected int indent;

	protected Document doc;

	protected DocumentTraversal traverser;

	/**
	 * Rejects a document without DocumentTraversal, whereas the static beautify simply skips such
	 * a document.
	 */
	public DOMtreeBeautifier(Document doc, int indent) {
		if (!(doc instanceof DocumentTraversal)) {
			throw new IllegalArgumentException("Document does not provide DocumentTraversal interface");
		}
		this.doc = doc;
		this.indent = indent;
		this.traverser = (DocumentTraversal) doc;
	}

	/** Beautifies the specified DOM document with the specified indent. */
	public static void beautify(Document doc, int indent) {
		if (doc instanceof DocumentTraversal) {
			DOMtreeBeautifier beautifier = new DOMtreeBeautifier(doc, indent);
			beautifier.beautify(doc.getDocumentElement());
		}
	}

	/** Beautifies the specified DOM tree starting at the specified node. */
	public void beautify(Node node) {
		stripWhitespaceNodes(node);
		addTextNodes(node);
	}

	/** Strips text nodes with only white space. */
	protected void stripWhitespaceNodes(Node node) {
		if (node != null && node.hasChildNodes()) {
			Node child = node.getFirstChild();
			while (child != null) {
				stripWhitespaceNodes(child);
				if (child.getNodeType() == Node.TEXT_NODE) {
					Node remove = child;
					// The next sibling is read before removal, because a removed node no longer
					// links to its old siblings.
					child = child.getNextSibling();
					CharacterData text = (CharacterData) remove;
					String data = text.getData();
					data = data == null ? null : data.trim();
					// Nonblank text is kept but trimmed, so leading and trailing whitespace in
					// mixed content is lost too; setData runs only when trimming shortened the
					// text.
					if (data != null && data.length() != 0) {
						if (data.length() < text.getData().length()) {
							text.setData(data);
						}
						continue;
					}
					node.removeChild(remove);
					continue;
				}
				child = child.getNextSibling();
			}
		}
	}

	/** Inserts text nodes for indenting. */
	protected void addTextNodes(Node node) {
		if (node != null && node.hasChildNodes()) {
			Element child = DOMUtil.getFirstChildElement(node);
			if (child != null) {
				node.insertBefore(doc.createTextNode(indentString(node, false)), child);
			}
			while (child != null) {
				addTextNodes(child);
				if (child.getNextSibling() == null) {
					// After the last child element the parent's own, one level shallower, indent
					// is appended, so the parent's closing tag lines up with its opening tag.
					node.appendChild(doc.createTextNode(indentString(node, true)));
				} else {
					node.insertBefore(doc.createTextNode(indentString(node, false)), child.getNextSibling());
				}
				child = DOMUtil.getNextSiblingElement(child);
			}
		}
	}

	/** Creates the indenting text. */
	protected String indentString(Node root, boolean lastNode) {
		if (root == null) {
			return null;
		}
		// Level counts ancestors. For the document element the walk reaches the Document and then
		// null, giving 1, so with indent 2 each of its children is preceded by a newline and two
		// spaces, while the text before its closing tag is a bare newline.
		int level = -1;
		Node node = root;
		StringBuilder ret = new StringBuilder("\n");
		while (node != null) {
			node = node.getParentNode();
			level++;
		}
		if (lastNode) {
			level--;
		}
		while (level > 0) {
			for (int i = indent; i > 0; i--) {
				ret.append(" ");
			}
			level--;
		}
		return ret.toString();
	}

	/** Beautify files specified on the command line. */
	public static void main(String[] argv) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder parser = factory.newDocumentBuilder();
		
		String NL_BEAUTIFYING = "beautifying "; //$NON-NLS-1$
		for (int i = 0; i < argv.length; i++) {
			File file = new File(argv[i]);
			Document doc = parser.parse(file);
			System.out.println(NL_BEAUTIFYING + file);
			// The writer truncates the file only after parse has read it; the file is rewritten
			// with XMLUtil.serialize output and closed even when serializing fails.
			FileWriter writer = new FileWriter(file);
			try {
				XMLUtil.serialize(writer, doc);
			} finally {
				writer.close();
			}
		}
	}
	
}
