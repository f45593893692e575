package com.ellelia.policy;

import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Describes one test of a policy configuration: the tool that runs it, its properties, and
 * its configuration items. A policy configuration is saved as XML of the form
 * <pre>
 * &lt;PolicyConfiguration&gt;
 *   &lt;TestDescriptor toolName="..."&gt;
 *     &lt;Property name="..." value="..."/&gt;
 *     &lt;ConfigurationItem&gt;&lt;Property name="..." value="..."/&gt;&lt;/ConfigurationItem&gt;
 *   &lt;/TestDescriptor&gt;
 * &lt;/PolicyConfiguration&gt;
 * </pre>
 */
public class TestDescriptor
{
	/** The tool name of the descriptors of rule enforcers. */
	public static final String RULE_ENFORCER = "Rule Enforcer"; //$NON-NLS-1$

	static final String NL_ROOT = "PolicyConfiguration"; //$NON-NLS-1$
	static final String NL_TEST_DESCRIPTOR = "TestDescriptor"; //$NON-NLS-1$
	static final String NL_TOOL_NAME = "toolName"; //$NON-NLS-1$
	static final String NL_PROPERTY = "Property"; //$NON-NLS-1$
	static final String NL_CONFIGURATION_ITEM = "ConfigurationItem"; //$NON-NLS-1$
	static final String NL_NAME = "name"; //$NON-NLS-1$
	static final String NL_VALUE = "value"; //$NON-NLS-1$

	private static final String NL_CHARSET = "UTF-8"; //$NON-NLS-1$
	private static final String NL_ENABLED = "enabled"; //$NON-NLS-1$
	private static final String NL_ARTIFACT = "arifact"; //$NON-NLS-1$
	/** The property holding the RMI URL of the result reporter. */
	public static final String NL_RESULT_REPORTER = "resultReporter"; //$NON-NLS-1$

	private String toolName;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private final Vector<TestDescriptorConfigurationItem> configurationItems =
		new Vector<TestDescriptorConfigurationItem>();

	public String getToolName()
	{
		return toolName;
	}

	public void setToolName(String toolName)
	{
		this.toolName = toolName;
	}

	public void putProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	/**
	 * @return the property, or null
	 */
	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}

	public void addConfigurationItem(TestDescriptorConfigurationItem item)
	{
		configurationItems.add(item);
	}

	public Vector<TestDescriptorConfigurationItem> getConfigurationItems()
	{
		return configurationItems;
	}

	/**
	 * True unless the property "enabled" is "false".
	 */
	public boolean isEnabled()
	{
		Object value = properties.get(NL_ENABLED);
		return value == null || !"false".equalsIgnoreCase(value.toString()); //$NON-NLS-1$
	}

	public boolean isRuleEnforcer()
	{
		return RULE_ENFORCER.equals(toolName);
	}

	/**
	 * The reporter named by the property "resultReporter" (an RMI URL), or null when there is
	 * none or it cannot be reached.
	 */
	public TestResultReporter getTestResultReporter()
	{
		Object url = properties.get(NL_RESULT_REPORTER);
		if (url == null || url.toString().trim().length() == 0)
		{
			return null;
		}
		try
		{
			Object remote = Naming.lookup(url.toString().trim());
			if (remote instanceof TestResultReporter)
			{
				return (TestResultReporter)remote;
			}
		}
		catch (NotBoundException e)
		{
			AppLogger.logException(e);
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
		}
		return null;
	}

	/**
	 * The first enabled rule enforcer descriptor of <code>descriptors</code> for the artifact
	 * <code>artifact</code>, or null.
	 */
	public static TestDescriptor getRuleEnforcerDescriptor(Vector descriptors, String artifact)
	{
		if (descriptors == null)
		{
			return null;
		}
		for (Iterator it = descriptors.iterator(); it.hasNext();)
		{
			Object obj = it.next();
			if (obj instanceof TestDescriptor)
			{
				TestDescriptor td = (TestDescriptor)obj;
				Object a = td.getProperty(NL_ARTIFACT);
				if (td.isRuleEnforcer() && td.isEnabled() && a != null && a.toString().equals(artifact))
				{
					return td;
				}
			}
		}
		return null;
	}

	/**
	 * The name of the character set the policy XML is written in.
	 */
	public static String getCharsetString()
	{
		return NL_CHARSET;
	}

	/**
	 * Reads the descriptors of the policy configuration at <code>location</code>.
	 */
	public static Vector getTestDescriptors(BaseLocation location)
		throws IOException, ParserConfigurationException, SAXException
	{
		return new TestDescriptorParser(location).getTestDescriptors();
	}

	/**
	 * Writes <code>descriptors</code> as a policy configuration to <code>file</code>.
	 */
	public static void serializeAsPolicyXML(Vector descriptors, File file) throws IOException
	{
		OutputStream out = new FileOutputStream(file);
		try
		{
			Writer writer = new OutputStreamWriter(out, NL_CHARSET);
			writer.write(serializeAsPolicyXML(descriptors));
			writer.flush();
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * <code>descriptors</code> as policy configuration XML.
	 */
	public static String serializeAsPolicyXML(Vector descriptors)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"").append(NL_CHARSET).append("\"?>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append('<').append(NL_ROOT).append(">\n"); //$NON-NLS-1$
		if (descriptors != null)
		{
			for (Object obj : descriptors)
			{
				if (obj instanceof TestDescriptor)
				{
					((TestDescriptor)obj).appendXML(sb);
				}
			}
		}
		sb.append("</").append(NL_ROOT).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}

	private void appendXML(StringBuilder sb)
	{
		sb.append("  <").append(NL_TEST_DESCRIPTOR).append(' ').append(NL_TOOL_NAME).append("=\"") //$NON-NLS-1$ //$NON-NLS-2$
			.append(escape(toolName)).append("\">\n"); //$NON-NLS-1$
		appendProperties(sb, properties, "    "); //$NON-NLS-1$
		for (TestDescriptorConfigurationItem item : configurationItems)
		{
			sb.append("    <").append(NL_CONFIGURATION_ITEM).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
			appendProperties(sb, item.getProperties(), "      "); //$NON-NLS-1$
			sb.append("    </").append(NL_CONFIGURATION_ITEM).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append("  </").append(NL_TEST_DESCRIPTOR).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void appendProperties(StringBuilder sb, Map<String, Object> props, String indent)
	{
		for (Map.Entry<String, Object> e : props.entrySet())
		{
			sb.append(indent).append('<').append(NL_PROPERTY).append(' ').append(NL_NAME).append("=\"") //$NON-NLS-1$
				.append(escape(e.getKey())).append("\" ").append(NL_VALUE).append("=\"") //$NON-NLS-1$ //$NON-NLS-2$
				.append(escape(e.getValue() == null ? "" : e.getValue().toString())).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static String escape(String s)
	{
		if (s == null)
		{
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			switch (c)
			{
				case '&': sb.append("&amp;"); break; //$NON-NLS-1$
				case '<': sb.append("&lt;"); break; //$NON-NLS-1$
				case '>': sb.append("&gt;"); break; //$NON-NLS-1$
				case '"': sb.append("&quot;"); break; //$NON-NLS-1$
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString()
	{
		return String.valueOf(toolName);
	}
}
