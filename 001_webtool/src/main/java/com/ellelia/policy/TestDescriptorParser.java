package com.ellelia.policy;

import com.ellelia.util.BaseLocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the <code>TestDescriptor</code>s of a policy configuration file (see
 * <code>TestDescriptor</code> for its form).
 */
public class TestDescriptorParser
{
	private final Vector<TestDescriptor> descriptors = new Vector<TestDescriptor>();

	public TestDescriptorParser(BaseLocation location)
		throws IOException, ParserConfigurationException, SAXException
	{
		InputStream in = location.openInputStream();
		try
		{
			InputSource source = new InputSource(in);
			source.setSystemId(location.getIdentifier());
			read(source);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Reads the descriptors of the policy configuration XML <code>xml</code>, or the one
	 * descriptor that it is (a registry keeps a policy assertion as its descriptor).
	 */
	public TestDescriptorParser(String xml)
		throws IOException, ParserConfigurationException, SAXException
	{
		read(new InputSource(new StringReader(xml)));
	}

	private void read(InputSource source)
		throws IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder().parse(source);
		Element root = doc.getDocumentElement();
		if (root == null)
		{
			return;
		}
		if (TestDescriptor.NL_TEST_DESCRIPTOR.equals(root.getNodeName()))
		{
			descriptors.add(readDescriptor(root));
			return;
		}
		NodeList list = root.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && TestDescriptor.NL_TEST_DESCRIPTOR.equals(n.getNodeName()))
			{
				descriptors.add(readDescriptor((Element)n));
			}
		}
	}

	private static TestDescriptor readDescriptor(Element e)
	{
		TestDescriptor td = new TestDescriptor();
		td.setToolName(e.getAttribute(TestDescriptor.NL_TOOL_NAME));
		NodeList list = e.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			Node n = list.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			Element child = (Element)n;
			if (TestDescriptor.NL_PROPERTY.equals(child.getNodeName()))
			{
				td.putProperty(child.getAttribute(TestDescriptor.NL_NAME), child.getAttribute(TestDescriptor.NL_VALUE));
			}
			else if (TestDescriptor.NL_CONFIGURATION_ITEM.equals(child.getNodeName()))
			{
				TestDescriptorConfigurationItem item = new TestDescriptorConfigurationItem();
				NodeList props = child.getChildNodes();
				for (int j = 0; j < props.getLength(); j++)
				{
					Node p = props.item(j);
					if (p.getNodeType() == Node.ELEMENT_NODE && TestDescriptor.NL_PROPERTY.equals(p.getNodeName()))
					{
						item.putProperty(((Element)p).getAttribute(TestDescriptor.NL_NAME),
							((Element)p).getAttribute(TestDescriptor.NL_VALUE));
					}
				}
				td.addConfigurationItem(item);
			}
		}
		return td;
	}

	/**
	 * The descriptors read, in file order.
	 */
	public Vector getTestDescriptors()
	{
		return descriptors;
	}
}
