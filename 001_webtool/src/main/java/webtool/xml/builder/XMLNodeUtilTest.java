/*
 * JUnit tests for XMLNodeUtil. They build small documents with XMLBuilder and check the result for
 * nodes reached by child index from the tree model's root.
 */
package webtool.xml.builder;

import com.ellelia.test.TestCase;
import com.ellelia.util.StringUtil;

import junit.framework.Test;
import junit.framework.TestSuite;

public class XMLNodeUtilTest extends TestCase {

	public XMLNodeUtilTest(String name) {		
		super(name);
	}

	public void testListContainsOnlySiblings() {
		// The root foo has two bar children with two baz each. node1 and node2 are the baz
		// elements under the first bar, and node3 is under the second.
		String inputXML = "<foo><bar><baz>1</baz><baz>2</baz></bar><bar><baz>3</baz><baz>4</baz></bar></foo>";
		XMLBuilder builder = new XMLBuilder(inputXML, null);
		XMLTreeModel model = builder.getXMLTreeModel();
		assertNotNull(model);
		// The assertion has already recorded the failure, and this return stops the test before a
		// null dereference.
		if (model == null) {
			return;
		}
		
		XMLNode node1 = (XMLNode)((model.getRootXMLNode().getChildAt(0)).getChildAt(0));
		XMLNode node2 = (XMLNode)((model.getRootXMLNode().getChildAt(0)).getChildAt(1));
		XMLNode node3 = (XMLNode)((model.getRootXMLNode().getChildAt(1)).getChildAt(0));
		
		XMLNode[] nodeList = { node1, node2 };
		assertTrue(XMLNodeUtil.listContainsOnlySiblings(nodeList));
		
		nodeList = new XMLNode[] { node1, node2, node3 };
		// node3's parent differs from node1's, so the list is not all siblings.
		assertFalse(XMLNodeUtil.listContainsOnlySiblings(nodeList));
	}
	
	public static Test suite() {
		return new TestSuite(XMLNodeUtilTest.class);
	}
	
	public void testCopyNode() {
		// The namespace is declared on the root and used by the child, so the child carries an
		// undeclared namespace and a distinct copy is expected.
		String inputXML = "<foo xmlns:foo='foobar'><foo:bar>1234</foo:bar></foo>";
		XMLBuilder builder = new XMLBuilder(inputXML, null);
		XMLTreeModel model = builder.getXMLTreeModel();
		assertNotNull(model);
		if (model == null) {
			return;
		}
		XMLNode node = (XMLNode)((model.getRootXMLNode().getChildAt(0)));
		XMLNode copy = XMLNodeUtil.copyNamespaces(node);
		
		assertFalse(node == copy);
		assertTrue(StringUtil.equals(node.getName(), copy.getName()));
		assertTrue(StringUtil.equals(node.getValue(), copy.getValue()));
		assertTrue(StringUtil.equals(node.getNamespaceURI(), copy.getNamespaceURI()));
		
		// Without any namespace nothing is undeclared, so copyNamespaces returns the same
		// instance.
		inputXML = "<foo><bar>1234</bar></foo>";
		builder.setContent(inputXML);
		node = (XMLNode)((builder.getXMLTreeModel().getRootXMLNode().getChildAt(0)));
		copy = XMLNodeUtil.copyNamespaces(node);
		assertTrue(node == copy);
	}
	
	public static void main( String[] args )
	{
		TestCase.start( XMLNodeUtilTest.class, args );
	}
}
