package com.ellelia.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Walks a DOM tree depth first. visit(Element) visits the element's attributes, then its
 * children; visit(Node) sends each node to the visit method of its kind. Subclasses override the
 * kinds they look at; the others do nothing.
 */
public class XMLTraversal {

	public void visit(Node node) {
		if (node == null)
			return;
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			visit((Element) node);
			break;
		case Node.ATTRIBUTE_NODE:
			visit((Attr) node);
			break;
		case Node.CDATA_SECTION_NODE:
			visit((CDATASection) node);
			break;
		case Node.TEXT_NODE:
			visit((Text) node);
			break;
		case Node.COMMENT_NODE:
			visit((Comment) node);
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			visit((ProcessingInstruction) node);
			break;
		case Node.ENTITY_REFERENCE_NODE:
			visit((EntityReference) node);
			break;
		case Node.DOCUMENT_NODE:
			visit((Document) node);
			break;
		default:
			visitChildren(node);
			break;
		}
	}

	public void visit(Document document) {
		visitChildren(document);
	}

	public void visit(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				visit((Attr) attributes.item(i));
			}
		}
		visitChildren(element);
	}

	public void visit(Attr attribute) {
	}

	public void visit(Text text) {
	}

	public void visit(CDATASection section) {
	}

	public void visit(Comment comment) {
	}

	public void visit(ProcessingInstruction instruction) {
	}

	public void visit(EntityReference reference) {
		visitChildren(reference);
	}

	/**
	 * Visits the children of a node in document order.
	 */
	protected void visitChildren(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			visit(child);
		}
	}
}
