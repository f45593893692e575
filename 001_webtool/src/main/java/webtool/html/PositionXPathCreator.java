package webtool.html;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath creator that finds a position XPath for a locator point. The generated XPath
 * only selects one node from the whole document. It does not have conditionals for
 * text nodes and attributes.
 */
public class PositionXPathCreator extends XPathCreator {

	/** Map&lt;Node, String|null&gt; */
	private Map<Node, String> storedXPaths = new HashMap<Node, String>();
	/** Map&lt;Node, String|null&gt; */
	private Map<Node, String> possibleXPaths = new HashMap<Node, String>();

	/**
	 * Walks from n toward the document, adding one step per element, and returns the first
	 * candidate that isUnambiguous accepts. Returns null for a null node, a node without an
	 * element ancestor, or when no candidate is unambiguous.
	 */
	@Override
	public String createXPath(Node n, List<Node> contextNodes) {
		if (n == null) {
			return null;
		}
		Element targetElement = findElement(n);
		if (targetElement == null) {
			return null;
		}
		String xpath = "";
		Document doc = n.getOwnerDocument();
		Node parent = null;
		for (Node t = n; t != null && !(t instanceof Document); t = parent) {
			String storedXPath = storedXPaths.get(t);
			if (storedXPath != null) {
				String ret = storedXPath + xpath;
				storeXPaths(n, ret);
				return ret;
			}
			parent = t.getParentNode();
			// Character data adds no step, so it shares its parent element's path.
			if (t instanceof CharacterData) {
				continue;
			}
			// Find the prefix of the XPath that points to current node
			String currentNodeName = t.getNodeName();
			String currentPath = "/" + currentNodeName;
			// Same-named siblings give a 1-based index, added only when there are several: the
			// third of five "li" siblings gives "/li[3]". The document element never gets an
			// index.
			if (parent != null && t != doc.getDocumentElement()) {
				int total = 0;
				int index = -1;
				NodeList children = parent.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if (currentNodeName.equals(child.getNodeName())) {
						if (child == t) {
							index = total;
						}
						total++;
					}
				}

				if (total > 1 && index >= 0) {
					currentPath += "[" + (index + 1) + "]";
				}
			}
			// Try a relative XPath first
			xpath = currentPath + xpath;
			String possibleXPath = possibleXPaths.get(parent);
			if (possibleXPath != null) {
				String locator = possibleXPath + xpath;
				if (isUnambiguous(locator, targetElement, contextNodes)) {
					storeXPaths(n, locator);
					return locator;
				}
			}
			// If relative XPath fails, try the absolute XPath
			String locator = "/" + xpath;
			if (isUnambiguous(locator, targetElement, contextNodes)) {
				storeXPaths(n, locator);
				return locator;
			}
		}

		return null;
	}

	/**
	 * Finds the element for the node. If the node is text node or attribute node,
	 * it returns the parent element node.
	 * @param node the node
	 * @return the element node or <code>null</code> if cannot find one
	 */
	private Element findElement(Node node) {
		Element element = null;
		while (node != null && element == null) {
			if (node instanceof Element) {
				element = (Element) node;
			} else {
				node = node.getParentNode();
			}
		}
		return element;
	}

	/**
	 * To store possible XPaths for a specified node.
	 * @param node  specified node to which the XPaths refer
	 * @param xpath xpath that refers to this node
	 */
	private void storeXPaths(Node node, String xpath) {
		String currentXPath = xpath;
		Node currentNode = node;
		// If the node is text node then normal xpath need store in its parent node
		if(currentNode instanceof CharacterData){
			currentNode = currentNode.getParentNode();
		}
		storedXPaths.put(currentNode, xpath);
		// The path minus its last step becomes the parent's relative prefix: "//body/div[2]"
		// stores "//body". In "//html" the last slash is at index 1, so nothing is stored.
		int idx = currentXPath.lastIndexOf('/');
		if (idx > 1) {
			currentXPath = currentXPath.substring(0, idx);
			currentNode = currentNode.getParentNode();
			possibleXPaths.put(currentNode, currentXPath);
		}
	}
}
