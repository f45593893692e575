package webtool.xml.builder;

import com.ellelia.util.AppLogger;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;

import java.util.Collection;
import java.util.Iterator;

import org.jdom.Namespace;

/**
 * Contains convenience methods for dealing with XML nodes.
 */
public class XMLNodeUtil {
	/**
	 * Returns <code>true</code> if the list of nodes are all
	 * non-root elements that share the same parent node.
	 * 
	 * @param nodeList A list of <code>XMLNode</code> entities.
	 */
	public static boolean listContainsOnlySiblings(XMLNode[] nodeList) {
		// The first element's parent becomes the reference for all the others. An empty array
		// returns true. isRoot is checked before the cast.
		XMLElementNode currentParent = null;
		for(int index = 0; index < nodeList.length; index++) {
			XMLNode node = nodeList[index];
			
			if (node.isRoot() || !(node instanceof XMLElementNode)) {
				return false;
			}
			XMLElementNode element = (XMLElementNode)node;
			if (currentParent == null) {
				currentParent = element.getXMLElementParent();
			} else if (!currentParent.equals(element.getXMLElementParent())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns a copy of the element with its undeclared namespaces added,
	 * or the node itself if there are none or the copy fails.
	 */
	public static XMLNode copyNamespaces(XMLNode node) {
		XMLNode copy = node;
		if (node instanceof XMLElementNode) {
			Collection namespaces = ((XMLElementNode)node).getUndeclaredNamespaces();
			if (namespaces.size() > 0) {
				try {
					// The original node keeps its declarations, and only the copy gets the
					// inherited namespaces added. If the copy fails, the error is logged and the
					// unchanged node is returned.
					copy = (XMLElementNode)CopyUtil.copy(node);
					Iterator itr = namespaces.iterator();
					while(itr.hasNext()) {
						Namespace ns = (Namespace)itr.next();
						((XMLElementNode)copy).addNamespace(ns);
					}
				} catch(CopyFailedException e) {
					AppLogger.logException(e);
				}
			}
		}
		return copy;
	}
}
