/*
 * JUnit tests for XMLElementNode that parse XML strings with XMLBuilder, passing null as the
 * second argument, then walk the resulting tree by child index. They check XPath branching points,
 * per-element namespace declaration nodes, the position of an added child and sibling lookup. Each
 * test builds its own trees, so no state is shared between them.
 */
package webtool.xml.builder;

import com.ellelia.test.TestCase;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jdom.Element;

/**
 * Test class.
 *
 */
public class XMLElementNodeTest extends TestCase {
	/**
	 * Constructor for XMLElementNodeTest.
	 * @param name
	 */
	public XMLElementNodeTest(String name) {
		super(name);
	}

   public static void main(String[] args) {
      start(XMLElementNodeTest.class, args);
   }

	/**
	 * Returns the test for this class.
	 */
	public static Test suite() {
		// TestSuite gathers every public no-argument method whose name starts with test.
		return new TestSuite(XMLElementNodeTest.class);
	}

	public void testGetXPathBranchingPoint() throws Exception {
	   // Body holds three identical add elements, each with x and y children.
	   String xml = "<?xml version='1.0' encoding='UTF-8'?><SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SOAP-ENV:Body><add xmlns='http://www.calc-vendor.example/wsdl/calculator/'><x>0.0</x><y>0.0</y></add><add xmlns='http://www.calc-vendor.example/wsdl/calculator/'><x>0.0</x><y>0.0</y></add><add xmlns='http://www.calc-vendor.example/wsdl/calculator/'><x>0.0</x><y>0.0</y></add></SOAP-ENV:Body></SOAP-ENV:Envelope>"; //$NON-NLS-1$

	   XMLBuilder builder = new XMLBuilder(xml, null);
	   XMLTreeModel model = builder.getXMLTreeModel();
	   
	   assertNotNull(model);
	   if (model == null)
	   	 return;

	   XMLElementNode root = model.getRootXMLNode();
		
	   // Walks to Body, then its third child (the last add), then that add's first child, x;
	   // because add repeats under Body, add with a wildcard index is expected.
	   XMLElementNode node = (XMLElementNode)root.getChildAt(0).getChildAt(2).getChildAt(0);
	   assertEquals("add[*]", node.getXPathBranchingPoint()); //$NON-NLS-1$

      // The same three adds, now preceded by an items element, so the last add moves to index 3.
      xml = "<?xml version='1.0' encoding='UTF-8'?><SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SOAP-ENV:Body><items xmlns=''><item/><item/><item/><item/></items><add xmlns='http://www.calc-vendor.example/wsdl/calculator/'><x>0.0</x><y>0.0</y></add><add xmlns='http://www.calc-vendor.example/wsdl/calculator/'><x>0.0</x><y>0.0</y></add><add xmlns='http://www.calc-vendor.example/wsdl/calculator/'><x>0.0</x><y>0.0</y></add></SOAP-ENV:Body></SOAP-ENV:Envelope>";  //$NON-NLS-1$

      builder = new XMLBuilder(xml, null);
      root = builder.getXMLTreeModel().getRootXMLNode();
      
      // The extra sibling with a different name leaves the expected result unchanged.
      node = (XMLElementNode)root.getChildAt(0).getChildAt(3).getChildAt(0);
      assertEquals("add[*]", node.getXPathBranchingPoint()); //$NON-NLS-1$
      
      // Here items sits between the first and the second add.
      xml = "<?xml version='1.0' encoding='UTF-8'?><SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SOAP-ENV:Body><add xmlns='http://www.calc-vendor.example/wsdl/calculator/'><x>0.0</x><y>0.0</y></add><items xmlns=''><item/><item/><item/><item/></items><add xmlns='http://www.calc-vendor.example/wsdl/calculator/'><x>0.0</x><y>0.0</y></add><add xmlns='http://www.calc-vendor.example/wsdl/calculator/'><x>0.0</x><y>0.0</y></add></SOAP-ENV:Body></SOAP-ENV:Envelope>";  //$NON-NLS-1$

      builder = new XMLBuilder(xml, null);
      root = builder.getXMLTreeModel().getRootXMLNode();
      
      // Index 1 is now items; its first item child is expected to yield an empty branching point,
      // even though item repeats four times inside items.
      node = (XMLElementNode)root.getChildAt(0).getChildAt(1).getChildAt(0);
      assertEquals("", node.getXPathBranchingPoint()); //$NON-NLS-1$
	}


	/* setup namespace
	 * 
	 * A<ns1>
	 *   B<ns2>
	 *     C<ns3>
	 *       D<ns1>
	 *         E<ns1>
	 * and make sure that we add xmlns:ns1 to D, but not to E
	 */	
	public void testElementNamespaceWithNoPrefix()
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<r:root xmlns:r=\"root_ns\">\n" +
			" <a xmlns=\"ns1\">\n" +
			"  <b xmlns=\"ns2\">\n" +			
			"   <cns:c xmlns:cns=\"ns3\">\n" +
			"    <d xmlns=\"ns1\">\n" +
			"     <e xmlns=\"ns1\">\n" +
			"     </e>\n" +
			"    </d>\n" +
			"   </cns:c>\n" +
			"  </b>\n" +
			" </a>\n" +
			"</r:root>";
		XMLBuilder builder = new XMLBuilder(xml, null);
		XMLTreeModel treeModel = builder.getXMLTreeModel();		
		assertNotNull(treeModel);
		
		// Each getChildAt(0) steps one level down the chain root, a, b, c, d, e.
		XMLElementNode root = (XMLElementNode)treeModel.getRootXMLNode();
		XMLElementNode aElement = (XMLElementNode)root.getChildAt(0);
		XMLElementNode bElement = (XMLElementNode)aElement.getChildAt(0);
		XMLElementNode cElement = (XMLElementNode)bElement.getChildAt(0);
		XMLElementNode dElement = (XMLElementNode)cElement.getChildAt(0);
		XMLElementNode eElement = (XMLElementNode)dElement.getChildAt(0);
	
		// Down to d, each element is expected to carry exactly one namespace node, with the URI it
		// declares.
		List namespaceNodes = root.getNodes(XMLNamespaceNode.class);
		assertEquals("Root element lost namespace!", 1, namespaceNodes.size());
		assertEquals("Root element namespace changed!", "root_ns", 
			((XMLNamespaceNode)namespaceNodes.get(0)).getNamespaceURI());

		namespaceNodes = aElement.getNodes(XMLNamespaceNode.class);
		assertEquals("A element lost namespace!", 1, namespaceNodes.size());
		assertEquals("A element namespace changed!", "ns1", 
			((XMLNamespaceNode)namespaceNodes.get(0)).getNamespaceURI());

		namespaceNodes = bElement.getNodes(XMLNamespaceNode.class);
		assertEquals("B element lost namespace!", 1, namespaceNodes.size());
		assertEquals("B element namespace changed!", "ns2", 
			((XMLNamespaceNode)namespaceNodes.get(0)).getNamespaceURI());

		namespaceNodes = cElement.getNodes(XMLNamespaceNode.class);
		assertEquals("C element lost namespace!", 1, namespaceNodes.size());
		assertEquals("C element namespace changed!", "ns3", 
			((XMLNamespaceNode)namespaceNodes.get(0)).getNamespaceURI());

		namespaceNodes = dElement.getNodes(XMLNamespaceNode.class);
		assertEquals("D element lost namespace!", 1, namespaceNodes.size());
		assertEquals("D element namespace changed!", "ns1", 
			((XMLNamespaceNode)namespaceNodes.get(0)).getNamespaceURI());

		namespaceNodes = eElement.getNodes(XMLNamespaceNode.class);
		// e repeats the default namespace its parent d already declares, so no node is expected
		// there.
		assertEquals("E element gained redundant namespace!", 0, namespaceNodes.size());
		
	}

	public void testAddChild() {
		String xml = "<book><id>42</id><title>Guide To The Galaxy</title></book>";
		XMLTreeModel treeModel = new XMLBuilder(xml, null).getXMLTreeModel();
		assertNotNull(treeModel);
		XMLElementNode root = (XMLElementNode)treeModel.getRootXMLNode();
		// Wraps a detached JDOM Element named price; the second argument is null, as in the
		// builder calls.
		XMLElementNode item = new XMLElementNode(new Element("price"), null);
		assertNotNull(root);
		root.addChild(item);
		// Compares the new child's position in the JDOM children list with its position among the
		// tree node's children.
		int indexFromElement = root.getElement().getChildren().indexOf(item.getElement());
		int indexFromChild = root.getIndex(item);

		// The tree index is checked first so that a missing child fails here and not by two -1
		// values comparing equal.
		assertTrue("Child not added", indexFromChild != -1); 
		assertEquals(indexFromChild, indexFromElement);
	}
	
	public void testGetSiblings() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<root>\n"
		+ " <alpha>\n"
		+ "  <beta>\n" 
		+ "   <gama>\n" 
		+ "    <zeta>testing</zeta>\n" 
		+ "   </gama>\n" 
		+ "  </beta>\n"
		+ " </alpha>\n" 
		+ "</root>";
		XMLBuilder builder = new XMLBuilder(xml, null);
		// Steps from the root to alpha and then to beta.
		XMLElementNode beta = (XMLElementNode) builder.getXMLTreeModel().getRootXMLNode().getFirstChild().getChildAt(0);
		assertNotNull(beta);
		assertEquals("beta", beta.getName()); //$NON-NLS-1$
		List<XMLElementNode> siblings = beta.getSiblings();
		// beta is alpha's only child, so it has no siblings.
		assertEquals(0, siblings.size());
		assertEquals(1, builder.getXMLTreeModel().getRootXMLNode().getFirstChild().getChildCount()); 
		
		
		XMLElementNode alpha = (XMLElementNode) builder.getXMLTreeModel().getRootXMLNode().getChildAt(0);
		assertEquals("alpha", alpha.getName());
		// The tree is also expected to serialize with every nested element name present.
		assertTrue(builder.serialize().indexOf("alpha") > 0);
		assertTrue(builder.serialize().indexOf("beta") > 0);
		assertTrue(builder.serialize().indexOf("gama") > 0);
		
	      // beta now has a sibling, beta2, and each of them holds two gama children.
	      xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
	      		"<root>\n" + 
            " <alpha>\n" +
            "  <beta>\n" +
            "   <gama>\n" +
            "    <zeta>testing</zeta>\n" +
            "   </gama>\n" +
            "   <gama>\n" +
            "    <zeta>testing</zeta>\n" +
            "   </gama>\n" +
            "  </beta>\n" +
            "  <beta2>\n" +
            "   <gama>\n" +
            "    <zeta>testing</zeta>\n" +
            "   </gama>\n" +
            "   <gama>\n" +
            "    <zeta>testing</zeta>\n" + 
            "   </gama>\n" +
            "  </beta2>\n" +
            " </alpha>\n" +
            "</root>";
	      builder = new XMLBuilder(xml, null);
	      beta = (XMLElementNode) builder.getXMLTreeModel().getRootXMLNode().getFirstChild().getChildAt(0);
	      assertNotNull(beta);
	      assertEquals("beta", beta.getName()); //$NON-NLS-1$
	      siblings = beta.getSiblings();
	      // Exactly one sibling: beta itself is excluded, and its own gama children are not
	      // counted.
	      assertEquals(1, siblings.size());
	      assertEquals("beta2", siblings.get(0).getName()); //$NON-NLS-1$
	}

}
